package jp.co.sollevan.nb.online.android;

import android.app.Application;

import com.solvania.pusher.Pusher;

/**
 * Starts the push SDK when the process starts.
 */
public class NboApplication extends Application {

    //ホストが作成したアプリケーション
    private static Application sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // OtherNotificationSettingActivity calls this on an instance of its own, which is attached
        // to no context: the start then runs again on the application the host created.
        if (getBaseContext() != null) {
            sApplication = this;
        }
        Pusher.initialize(sApplication, sApplication.getString(R.string.pusher_service_name),
                sApplication.getString(R.string.pusher_api_key));
    }
}
