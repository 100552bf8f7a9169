/*
 * Starts the app from a launcher intent and walks from screen to screen, optionally with url and
 * push_id system properties copied into the extras. For each activity it runs the main looper
 * until that activity starts another or five seconds pass, prints its visible views, then builds
 * the started activity from the intent. The walk ends when nothing was started; an intent without
 * a component, such as one for another app, is printed by action and data and also ends it.
 */
package jp.co.sollevan.nb.online.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;

import jp.co.sollevan.nb.online.android.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the app as the launcher starts it (-Durl=, -Dpush_id= as the extras of a
 * push), following each screen it opens and printing what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("url") != null) intent.putExtra("url", System.getProperty("url"));
        if (System.getProperty("push_id") != null) intent.putExtra("push_id", System.getProperty("push_id"));
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        while (activity != null) {
            Activity shown = activity;
            // Five seconds of wall time, advancing the looper clock 100 ms per step so that
            // delayed posts can fire.
            long end = System.currentTimeMillis() + 5000;
            while (shadowOf(shown).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("== " + shown.getClass().getSimpleName());
            print(shown.getWindow().getDecorView());
            Intent next = shadowOf(shown).getNextStartedActivity();
            // Cleared first, so that no intent, or one without a component, ends the loop.
            activity = null;
            if (next != null && next.getComponent() != null) {
                try {
                    // The component's class name is loaded and must be an Activity subclass;
                    // asSubclass throws ClassCastException otherwise.
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(screen, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (next != null) {
                System.out.println("-> outside: " + next.getAction() + " " + next.getDataString());
            }
        }
    }

    /**
     * Prints one line per visible view and recurses into children; a hidden view skips its whole
     * subtree. CompoundButton extends Button, which extends TextView, so a switch is tested before
     * a button and a button before plain text. A TextView with empty text prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            System.out.println("title: " + ((Toolbar) view).getTitle());
        } else if (view instanceof WebView) {
            System.out.println("web: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof CompoundButton) {
            System.out.println("switch: " + ((CompoundButton) view).getText() + " " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof Button) {
            System.out.println("button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
