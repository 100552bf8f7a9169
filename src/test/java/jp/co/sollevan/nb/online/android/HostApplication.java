package jp.co.sollevan.nb.online.android;

/**
 * NboApplication as the host starts it: what Android does before Application.onCreate (a fresh
 * process, the manifest's providers installed) is done first by Host.
 */
public class HostApplication extends NboApplication {

    @Override
    public void onCreate() {
        Host.start(this);
        super.onCreate();
    }
}
