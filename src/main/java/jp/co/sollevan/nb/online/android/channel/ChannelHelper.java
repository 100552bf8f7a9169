/*
 * Creates one notification channel from a Channel value, but only on Android 8.0 (API 26) and
 * later, where channels exist; on older versions the call does nothing. The channel id is looked
 * up first, and a channel is built from the id, name, importance and description only if none
 * exists yet, so an existing channel keeps its settings even when the Channel value differs.
 */
package jp.co.sollevan.nb.online.android.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import jp.co.sollevan.nb.online.android.entity.push.Channel;

/**
 * チャンネルを作成するヘルパークラス
 */
public class ChannelHelper extends ContextWrapper {

    /**
     * Fetched again on each createChannels call on API 26 and above; it stays null on older
     * versions.
     */
    private NotificationManager mManager;

    public ChannelHelper(Context base) {
        super(base);
    }

    /**
     * チャンネルを作成する
     * @param channel
     * ※引数はチャンネルを構成する値のまとまり
     */
    public void createChannels(Channel channel) {

        // Androidバージョンからチャンネルが存在するかを判定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationManagerを取得
            mManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // 存在を判定
            if (mManager.getNotificationChannel(channel.channel_id) == null) {
                // チャンネルがない場合作成する

                // チャンネルクラスのコンストラクタを設定して
                // 引数に渡したい引数でチャンネルクラスを作成
                NotificationChannel notificationChannel = new NotificationChannel(
                        channel.channel_id, channel.channel_name,
                        channel.importance);

                // チャンネルの説明文。システムにより通知設定画面に表示される。
                notificationChannel.setDescription(
                        channel.description);

                // NotificationManagerでチャンネルを作成
                mManager.createNotificationChannel(notificationChannel);
            }
        }
    }

}
