/*
 * Drives the app from its launcher entry through at most three screens. Each screen is built, set
 * up and printed, then the main looper runs one second at a time, for up to ten seconds, until the
 * screen starts another. If the main web screen starts nothing, the test picks its settings item
 * from the options menu so the walk goes on to that screen. A PortalStandIn answers the app's
 * network calls for the whole walk and is stopped in finally, even when a screen throws.
 */
package com.cynolin.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cynolin.smart.act.WebMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import portal.PortalStandIn;

/**
 * The app's start, on Robolectric as its host, with the portal stand-in of stubs/ up: it starts
 * the package's MAIN/LAUNCHER activity as a phone's launcher does, runs the clock until that
 * activity hands over, and prints each screen reached.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Account id, password and the latest version to report, in the order the other tests pass
        // them.
        PortalStandIn portal = new PortalStandIn("guest", "guest", "1.1").start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Resolves the manifest's MAIN/LAUNCHER activity; a null result ends the loop before
            // any screen is built.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The cap of three bounds the walk even if screens keep handing over, as in splash,
            // then main screen, then settings.
            for (int screen = 0; intent != null && screen < 3; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                print(activity);
                // Cleared so that the inner loop waits for a start made by this screen, not the
                // one that opened it.
                intent = null;
                // A splash that hands over after one second is found on the first pass; a screen
                // that never starts another ends after ten seconds of virtual time.
                for (int second = 0; intent == null && second < 10; second++) {
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                // Only the main screen is pushed on. Any other screen that starts nothing leaves
                // intent null, and the walk ends.
                if (intent == null && activity instanceof WebMainActivity) {
                    // The user picks Settings in the main screen's menu.
                    Menu menu = shadowOf(activity).getOptionsMenu();
                    // Item visibility is set in onPrepareOptionsMenu, so it has to run before the
                    // items are checked.
                    activity.onPrepareOptionsMenu(menu);
                    for (int i = 0; i < menu.size(); i++) {
                        if (menu.getItem(i).isVisible() && menu.getItem(i).getItemId() == 4) {
                            System.out.println("  menu: " + menu.getItem(i).getTitle());
                            ((WebMainActivity) activity).onMenuItemClick(menu.getItem(i));
                        }
                    }
                    // One more second lets the click's start be recorded; the outer loop's next
                    // pass then builds that screen.
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    intent = shadowOf(activity).getNextStartedActivity();
                }
            }
        } finally {
            portal.stop();
        }
    }

    /**
     * Prints a line with the class and title, marking a screen that is already finishing. For a
     * preference screen it then prints the rows once the version check has closed its dialog.
     * Last, it prints the URL last loaded by the first WebView found in the window.
     */
    static void print(Activity activity) throws InterruptedException {
        System.out.println(activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finishing)" : ""));
        if (activity instanceof PreferenceActivity) {
            // Its version check runs on a thread of its own and closes the dialog once it is done.
            for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
                // Up to 500 waits of 10 ms, five seconds of real time, because the check runs on a
                // real thread; each pass runs whatever that thread posted to the main looper.
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            // One more virtual second lets timed work set off by the check's result run before the
            // rows are read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ListView list = ((PreferenceActivity) activity).getListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Preference row = (Preference) list.getAdapter().getItem(i);
                // A row with no title prints its key instead, and a null summary prints nothing
                // after the name.
                System.out.println("  row: " + (row.getTitle() == null ? row.getKey() : row.getTitle()) + (row.getSummary() == null ? "" : " - " + row.getSummary()));
            }
        }
        // Starts the search at the decor view so that a WebView anywhere in the window is found;
        // only the first one found is printed.
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        if (web != null) {
            System.out.println("  page: " + shadowOf(web).getLastLoadedUrl());
        }
    }

    /**
     * Depth-first search with children in index order. It returns the view itself when that view
     * matches, and null when nothing in the tree is of the type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
