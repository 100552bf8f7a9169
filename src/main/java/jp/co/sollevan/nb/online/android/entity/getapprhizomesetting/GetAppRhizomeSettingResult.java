/*
 * Holds eleven int notification_config values in public fields, filled through a constructor that
 * takes all of them.
 */
package jp.co.sollevan.nb.online.android.entity.getapprhizomesetting;

public class GetAppRhizomeSettingResult {
    public int notification_config_01;
    public int notification_config_02;
    public int notification_config_03;
    public int notification_config_04;
    public int notification_config_07;
    public int notification_config_08;
    public int notification_config_09;
    public int notification_config_10;
    public int notification_config_11;
    public int notification_config_12;
    public int notification_config_13;

    /**
     * Arguments map by position to fields 01 to 04 and then 07 to 13, since there is no 05 or 06.
     * The fifth argument therefore fills notification_config_07, and the eleventh fills
     * notification_config_13.
     */
    public GetAppRhizomeSettingResult(int notification_config_01,
            int notification_config_02,
            int notification_config_03,
            int notification_config_04,
            int notification_config_07,
            int notification_config_08,
            int notification_config_09,
            int notification_config_10,
            int notification_config_11,
            int notification_config_12,
            int notification_config_13) {
        this.notification_config_01 = notification_config_01;
        this.notification_config_02 = notification_config_02;
        this.notification_config_03 = notification_config_03;
        this.notification_config_04 = notification_config_04;
        this.notification_config_07 = notification_config_07;
        this.notification_config_08 = notification_config_08;
        this.notification_config_09 = notification_config_09;
        this.notification_config_10 = notification_config_10;
        this.notification_config_11 = notification_config_11;
        this.notification_config_12 = notification_config_12;
        this.notification_config_13 = notification_config_13;
    }
}
