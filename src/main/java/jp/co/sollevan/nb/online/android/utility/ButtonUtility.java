/*
 * Both methods disable the tapped item at once and post a task that enables it again after
 * CLICK_INTERVAL_MS.
 */
package jp.co.sollevan.nb.online.android.utility;

import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

/**
 * Double-tap guard: the tapped button or menu item is disabled for a moment, then enabled again.
 */
public class ButtonUtility {

    private static final long CLICK_INTERVAL_MS = 1000;

    public static void ButtonClick(final View view) {
        view.setEnabled(false);
        // Posting to the main looper runs the re-enable on the UI thread whatever thread called,
        // and each tap posts its own task, so the button is enabled again one second after the tap
        // that disabled it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, CLICK_INTERVAL_MS);
    }

    public static void ItemClick(final MenuItem item) {
        item.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                item.setEnabled(true);
            }
        }, CLICK_INTERVAL_MS);
    }
}
