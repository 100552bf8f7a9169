package jp.co.sollevan.nb.online.android.utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtility {

    /**
     * The versionName of this package, or "" if the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
