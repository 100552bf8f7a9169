package jp.co.sollevan.nb.online.android;

import androidx.work.WorkManager;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * NboApplication as the host starts it: what Android does before Application.onCreate (a fresh
 * process, the manifest's providers installed) is done first by Host. When a test ends, its
 * process ends too: work it left is cancelled.
 */
public class HostApplication extends NboApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        Host.start(this);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        WorkManager.getInstance(this).cancelAllWork();
    }
}
