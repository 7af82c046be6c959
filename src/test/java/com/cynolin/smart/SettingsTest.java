/*
 * Tests the settings screen, a PreferenceActivity that runs a version check on a thread of its own
 * while a dialog shows. open() starts a PortalStandIn that reports a given latest version, opens
 * the screen, waits in real time for the check's dialog to close, and stops the portal. The row
 * helpers look rows up by key in the list adapter, and render them to see whether the new-mark
 * icon shows.
 */
package com.cynolin.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolin.smart.act.AppVersionActivity;
import com.cynolin.smart.act.LogoutActivity;
import com.cynolin.smart.act.MyPreferenceActivity;
import com.cynolin.smart.act.WebViewerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import portal.PortalStandIn;

public class SettingsTest extends AppCase {
    /**
     * Set by open() or directly by a test. list is read only after the version check, so the rows
     * reflect its result.
     */
    MyPreferenceActivity settings;
    ListView list;

    void open(String latestVersion) throws Exception {
        PortalStandIn portal = new PortalStandIn("kim", "pw", latestVersion).start();
        try {
            settings = start(MyPreferenceActivity.class);
            // The portal stops in finally, only after the check has finished or the wait has run
            // out.
            waitForTheVersionCheck();
        } finally {
            portal.stop();
        }
    }

    /** The version check runs on a thread of its own and closes the dialog once it is done. */
    void waitForTheVersionCheck() throws Exception {
        // Up to 500 waits of 10 ms of real time. Each idle(0) runs what the check posted to the
        // main thread, closing the dialog included.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        // Read here so that later lookups see the list as the check left it.
        list = settings.getListView();
    }

    /**
     * A linear search of the adapter by key; an unknown key fails the test with that key as its
     * message, instead of giving -1.
     */
    int position(String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError(key);
    }

    Preference row(String key) {
        return (Preference) list.getAdapter().getItem(position(key));
    }

    View view(String key) {
        // Builds a fresh row view from the adapter, so it shows the row's current state whether or
        // not that row is on screen.
        return list.getAdapter().getView(position(key), null, list);
    }

    boolean newMark(String key) {
        // The row's icon2 view is visible only while the row has something new.
        return view(key).findViewById(R.id.icon2).getVisibility() == View.VISIBLE;
    }

    void click(String key) {
        // Goes through the list's item click, as a tap would; the view and id arguments aren't
        // needed.
        list.performItemClick(null, position(key), 0);
    }

    @Test
    public void showsTheRowsOfMainPref() throws Exception {
        open("1.0");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference row = (Preference) list.getAdapter().getItem(i);
            // A row without a key is listed by its title.
            keys.add(row.getKey() == null ? row.getTitle().toString() : row.getKey());
        }
        assertEquals(List.of("로그인", "login", "auto_login", "화면", "reload_time", "정보", "notice", "faq", "ver", "button_test"), keys);
        // Nothing was saved for auto_login, so it is checked by default.
        assertTrue(((CheckBoxPreference) row("auto_login")).isChecked());
    }

    @Test
    public void theVersionRowShowsTheLatestVersionFromThePortal() throws Exception {
        open("1.2");
        // The summary pairs the installed version, 1.0, with the portal's latest, and a newer
        // latest shows the mark.
        assertEquals("현재버전 v.1.0 / 최신버전 v.1.2", row("ver").getSummary().toString());
        assertTrue(newMark("ver"));
        // A second open in the same test shows that the mark goes away when the versions match.
        open("1.0");
        assertEquals("현재버전 v.1.0 / 최신버전 v.1.0", row("ver").getSummary().toString());
        assertFalse(newMark("ver"));
    }

    @Test
    public void withoutThePortalTheVersionRowShowsTheInstalledVersion() throws Exception {
        // A saved value lower than the installed version; with no portal up, the latest shown
        // falls back to the installed 1.0.
        prefs.edit().putString("new_ver", "0.9").commit();
        settings = start(MyPreferenceActivity.class);
        waitForTheVersionCheck();
        assertEquals("현재버전 v.1.0 / 최신버전 v.1.0", row("ver").getSummary().toString());
    }

    @Test
    public void aSlowPortalKeepsTheScreenLiveAndTheDialogGoesAfterThreeSeconds() throws Exception {
        // A local socket with a backlog of 1. It accepts the connection but writes nothing until
        // the latch opens, so the request hangs.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        CountDownLatch answer = new CountDownLatch(1);
        new Thread(() -> {
            // try-with-resources closes the socket after the reply, which is what ends an HTTP/1.0
            // body with no length.
            try (Socket socket = slow.accept()) {
                answer.await(10, TimeUnit.SECONDS);
                // A bare reply holding one line, which the check reads as latest version 1.3.
                socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nver= 1.3\n".getBytes());
            } catch (Exception e) {
            }
        }).start();
        // Sending HTTP through this proxy makes the check's request reach the slow socket whatever
        // its host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
        try {
            settings = start(MyPreferenceActivity.class);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Three seconds of clock close the dialog before any answer has come, so the screen is
            // usable during a slow check.
            idle(3);
            assertFalse(dialog.isShowing());
            // Only now does the reply go out, and the check updates the row from its own thread.
            answer.countDown();
            list = settings.getListView();
            // Polls the summary in real time, running the main looper on each pass, for up to five
            // seconds.
            for (int i = 0; i < 500 && !row("ver").getSummary().toString().endsWith("1.3"); i++) {
                Thread.sleep(10);
                idle(0);
            }
            assertEquals("현재버전 v.1.0 / 최신버전 v.1.3", row("ver").getSummary().toString());
        } finally {
            // Cleared in finally so that later tests in the same JVM connect directly again.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            slow.close();
        }
    }

    @Test
    public void theLoginRowFollowsTheLoginState() throws Exception {
        prefs.edit().putString("id", "kim").commit();
        open("1.0");
        // Without cookies, the row asks the user to log in and carries the login icon; a saved id
        // alone doesn't count as logged in.
        assertEquals("로그인 하세요", row("login").getTitle().toString());
        assertEquals(R.layout.preference_button_login_icon, row("login").getWidgetLayoutResource());
        logIn();
        // With the cookies set, a new screen shows the id as the row's title and carries the
        // logout icon.
        open("1.0");
        assertEquals("kim", row("login").getTitle().toString());
        assertEquals(R.layout.preference_button_logout_icon, row("login").getWidgetLayoutResource());
        // The screen also sets RESULT_OK, which makes the main screen reload when settings was
        // started from its menu.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void theReloadRowShowsTheChosenEntry() throws Exception {
        open("1.0");
        // getChildAt counts only visible children, so the first visible position is subtracted.
        View shown = list.getChildAt(position("reload_time") - list.getFirstVisiblePosition());
        // The row shows the label of the chosen entry, not its stored value.
        assertEquals("10분", ((TextView) shown.findViewById(R.id.mypreference_widget)).getText().toString());
        ((ListPreferenceScreen) row("reload_time")).setValue("5");
        // setValue saves the value under the row's key, and the same widget view read before now
        // shows the new label, so the row updates in place.
        assertEquals("5", prefs.getString("reload_time", null));
        assertEquals("5분", ((Button) shown.findViewById(R.id.mypreference_widget)).getText().toString());
    }

    @Test
    public void noticeAndFaqMarksShowWhileNewDiffersAndGoOnceClicked() throws Exception {
        for (String key : new String[] {"notice", "faq"}) {
            // A mark shows while cur_ differs from new_ for that key.
            prefs.edit().putString("cur_" + key, "1").putString("new_" + key, "2").commit();
            open("1.0");
            assertTrue(key, newMark(key));
            click(key);
            // The click copies new_ into cur_, which removes the mark, and opens that key's page
            // in a viewer.
            assertEquals("2", prefs.getString("cur_" + key, null));
            assertFalse(key, newMark(key));
            assertEquals("http://mini.portal.example/smart_app/page/" + key + ".jsp", next(settings).getStringExtra("url"));
        }
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        open("1.0");
        // Pairs of a row key and the screen its click should start.
        String[][] rows = {{"login", LogoutActivity.class.getName()}, {"notice", WebViewerActivity.class.getName()},
            {"faq", WebViewerActivity.class.getName()}, {"ver", AppVersionActivity.class.getName()}};
        for (String[] row : rows) {
            click(row[0]);
            // The key is the failure message, naming the row that started the wrong screen.
            assertEquals(row[0], row[1], target(next(settings)));
        }
    }

    @Test
    public void theButtonRowShowsItsKey() throws Exception {
        open("1.0");
        ViewGroup view = (ViewGroup) view("button_test");
        // The row's second child is its button, and clicking it shows the row's key as a toast.
        view.getChildAt(1).performClick();
        assertEquals("button_test", ShadowToast.getTextOfLatestToast());
    }
}
