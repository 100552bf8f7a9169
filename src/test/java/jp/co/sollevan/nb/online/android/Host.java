/*
 * Prepares the JVM and the Robolectric application as a fresh device process would be before the
 * app's onCreate. It starts the local servers, resets static state left by earlier tests, loads
 * Retrofit's platform class under an Android VM name, reports a validated Wi-Fi network, and
 * installs the pusher and androidx-startup content providers. waitFor drives the main looper until
 * background results arrive, and standIn reads what the servers recorded.
 */
package jp.co.sollevan.nb.online.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.solvania.pusher.data.PusherProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import jp.co.sollevan.nb.online.android.utility.CookieUtility;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.StandInServer;

/**
 * The host's part of running the app under Robolectric, which Android does on a device.
 */
public class Host {

    public static void start(Application application) {
        try {
            // A server that cannot start turns the whole app start into an unchecked failure.
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Done first, so nothing later in start, or in the app's onCreate, sees values from a
        // previous test.
        freshProcess();
        // Retrofit calls back on the main thread only where it sees Android.
        String vmName = System.getProperty("java.vm.name");
        // Class.forName with initialize set to true runs Platform's static initialisation now,
        // while the property reads Dalvik. The finally restores the real name whether or not
        // loading succeeds.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        // The device is on a validated network, so WorkManager runs work that needs one.
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        // Wi-Fi transport with the INTERNET and VALIDATED capabilities, attached to the active
        // network.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Both providers are created and bound to their authorities here, as the system would do
        // from the manifest. The startup provider's authority is the package name plus
        // ".androidx-startup".
        Robolectric.setupContentProvider(PusherProvider.class, PusherProvider.getAuthority(application));
        Robolectric.setupContentProvider(InitializationProvider.class, application.getPackageName() + ".androidx-startup");
    }

    // Statics outlive a test in Robolectric's sandbox; a new process starts without them.
    private static void freshProcess() {
        Constant.loginFlag = false;
        Constant.historyDeleteFlag = false;
        Constant.progressFlag = false;
        Constant.launderingFlag = false;
        Constant.pushUrl = "";
        Constant.beforeUrl = "";
        CookieUtility.setLoginCookie("");
        CookieUtility.setCookie(new ArrayList<>());
        CookieUtility.setNIdSerialCookie("");
        CookieUtility.setDBRegisterCookie("");
        // Each clear nulls a private static instance by reflection, so that none built for an
        // earlier test's application is reused.
        clear("com.solvania.pusher.PusherClient", "instance");
        clear("com.solvania.pusher.PusherPrefs", "instance");
        clear("com.solvania.pusher.Pusher", "pusherClient");
        clear("androidx.startup.AppInitializer", "sInstance");
        clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance");
        clear("androidx.work.impl.WorkManagerImpl", "sDefaultInstance");
    }

    /**
     * Sets the named static field to null. A missing class or field becomes an
     * IllegalStateException, so a renamed field fails loudly instead of leaving old state behind.
     */
    private static void clear(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, as a device's main thread would while
     * background work finishes.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall time. Each round drains the main looper, then sleeps
        // 20 ms so background threads can post results; the final idle runs whatever the last
        // change posted.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the stand-in servers kept ("tokens", "devices", "customers", "beacons", "openings").
     */
    @SuppressWarnings("unchecked")
    public static <T> T standIn(String name) {
        // The servers keep a Map in the system properties under standin.state; the result is null
        // for an unknown name. The caller chooses T, so a wrong type fails only where the value is
        // used, with a ClassCastException.
        return (T) ((java.util.Map<String, Object>) System.getProperties().get("standin.state")).get(name);
    }
}
