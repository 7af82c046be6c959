/*
 * Tests the main web screen. It posts a form body to the home URL naming which companion apps are
 * installed, sends each link by its kind, and shows an error text when a load fails or a page
 * arrives with template markup unrendered. The tests also cover back, the timed reload, the reload
 * on a result, and the menu's groups and actions. posted() reads and clears the last body, so each
 * check sees only the posts made since the previous one.
 */
package com.cynolin.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynolin.smart.act.LoginActivityWebViewNew;
import com.cynolin.smart.act.MyPreferenceActivity;
import com.cynolin.smart.act.WebMainActivity;
import com.cynolin.smart.act.WebViewerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WebMainActivityTest extends AppCase {
    /**
     * The package that fills app1; a second companion package fills app2.
     */
    static final String ADDR = "com.cynolin.addrbook";

    WebMainActivity main;
    WebView web;

    void open() {
        main = start(WebMainActivity.class);
        web = main.findViewById(R.id.web);
    }

    String posted() {
        // Gives null when nothing was posted since the last call, which is how tests show that no
        // reload happened.
        String data = shadow(web).postData == null ? null : new String(shadow(web).postData);
        // Cleared so that a later post can be told apart from this one.
        shadow(web).postData = null;
        return data;
    }

    boolean link(String url) {
        // Calls the client as the WebView would for a clicked link; true means the screen handled
        // the link itself.
        return shadow(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    void install(String name, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // Registers the package with no activities, which is enough for the app list but not for
        // launching it.
        shadowOf(app.getPackageManager()).installPackage(info);
        // With launcher set, the package also gets a MAIN/LAUNCHER activity named after it plus
        // .Main, so that a link to it can start it.
        if (launcher) {
            ComponentName component = new ComponentName(name, name + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    boolean errorShown() {
        // An error counts only when the error text is visible and the main view is gone; either
        // one alone doesn't.
        return main.findViewById(R.id.txtErr).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.vMain).getVisibility() == View.GONE;
    }

    List<String> menu() {
        Menu menu = shadowOf(main).getOptionsMenu();
        // Item visibility depends on the page and the cookies and is set in onPrepareOptionsMenu,
        // so that method runs before each read.
        main.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    void click(String title) {
        Menu menu = shadowOf(main).getOptionsMenu();
        main.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Only visible items are matched by title, so a hidden item with the same title is
            // never clicked.
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().equals(title)) {
                main.onMenuItemClick(menu.getItem(i));
            }
        }
    }

    @Test
    public void postsTheInstalledCompanionAppsToTheMainPage() {
        install(ADDR, false);
        install("com.cynolin.moviepot", false);
        open();
        assertEquals(URL_SMARTCHOL_HOME, shadow(web).getLastLoadedUrl());
        // Each installed package fills its slot, and a missing one leaves its slot empty, as in
        // app1=&app2= in the later tests.
        assertEquals("app1=com.cynolin.addrbook&app2=com.cynolin.moviepot", posted());
    }

    @Test
    public void linksGoByTheirKind() {
        install(ADDR, true);
        open();
        // A login link is started for a result with request code 1, so the main page can reload
        // when the login screen returns OK.
        assertTrue(link("http://mini.portal.example/login?back=main"));
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals(LoginActivityWebViewNew.class.getName(), target(next(main)));

        assertTrue(link("rtsp://live.portal.example/ch1"));
        Intent player = next(main);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("rtsp://live.portal.example/ch1", player.getDataString());
        // With checkActivities on, starting an activity that nothing resolves throws. The link is
        // still taken, so the screen survives having no player.
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(link("rtsp://live.portal.example/ch1"));
        shadowOf(main.getApplication()).checkActivities(false);

        // A store link for an installed package that has a launcher opens that app instead of the
        // store.
        assertTrue(link("market://details?id=" + ADDR));
        assertEquals(ADDR + ".Main", target(next(main)));
        // A name that is only a prefix of an installed package, or a package not installed, goes
        // to the store as a VIEW of the link.
        assertTrue(link("market://details?id=com.cynolin.addr"));
        assertEquals("market://details?id=com.cynolin.addr", next(main).getDataString());
        assertTrue(link("market://details?id=com.cynolin.other"));
        assertEquals("market://details?id=com.cynolin.other", next(main).getDataString());

        posted();
        // A list-page link loads in the same view, posted with the app list; here only app1 is
        // installed.
        assertTrue(link(URL_SMARTCHOL_LIST + "?page=2"));
        assertEquals(URL_SMARTCHOL_LIST + "?page=2", web.getUrl());
        assertEquals("app1=com.cynolin.addrbook&app2=", posted());
        // The list link started no other screen.
        assertNull(next(main));

        // Other http links open in the viewer screen, and mail links do too, with the mail extra
        // set.
        assertTrue(link("http://cafe.portal.example/board"));
        Intent viewer = next(main);
        assertEquals(WebViewerActivity.class.getName(), target(viewer));
        assertEquals("http://cafe.portal.example/board", viewer.getStringExtra("url"));
        assertFalse(viewer.getBooleanExtra("mail", false));
        assertTrue(link(URL_SMARTCHOL_MAIL + "/inbox"));
        assertTrue(next(main).getBooleanExtra("mail", false));
    }

    @Test
    public void backReturnsFromTheListPageAndElsewhereAsksToQuit() {
        open();
        // On the list page, back loads the home page instead of asking anything.
        link(URL_SMARTCHOL_LIST);
        main.onBackPressed();
        assertEquals(URL_SMARTCHOL_HOME, web.getUrl());

        main.onBackPressed();
        // On the home page, back asks with an alert, and the screen finishes only when its
        // positive button is pressed.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.dialog_finish_title), dialog.getTitle().toString());
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLoadErrorOrAnUnrenderedPageShowsTheErrorTextUntilReloaded() {
        open();
        WebViewClient client = shadow(web).getWebViewClient();
        // A finished load hides the centre progress and runs a script that logs the page text to
        // the console with an HTMLOUT: prefix, for the chrome client to read.
        client.onPageFinished(web, URL_SMARTCHOL_HOME);
        assertEquals(View.GONE, main.findViewById(R.id.progress_center).getVisibility());
        assertTrue(shadow(web).javascript.startsWith("javascript:console.log('HTMLOUT:"));
        assertFalse(errorShown());

        // A load error hides the main view, shows the error text and toasts the error's
        // description.
        client.onReceivedError(web, -2, "offline", URL_SMARTCHOL_HOME);
        assertTrue(errorShown());
        assertEquals("로딩오류 offline", ShadowToast.getTextOfLatestToast());
        // Refreshing from the menu hides the error again.
        click("새로고침");
        assertFalse(errorShown());

        // Logged page text with an unrendered template tag in its body shows the error as well.
        shadow(web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("HTMLOUT:<head></head><body><%= menu %></body>", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertTrue(errorShown());
        // Taking any link hides the error, even a link that opens in another screen.
        link("http://cafe.portal.example/board");
        assertFalse(errorShown());
    }

    @Test
    public void reloadsEveryReloadTimeMinutesAndNeverAtZero() {
        prefs.edit().putString("reload_time", "1").commit();
        open();
        posted();
        // With a reload time of 1, nothing is posted at 59 seconds and a post comes at 60, so the
        // value counts minutes.
        idle(59);
        assertNull(posted());
        idle(1);
        assertEquals("app1=&app2=", posted());

        // 0 turns the timer off: an hour passes with no post.
        prefs.edit().putString("reload_time", "0").commit();
        open();
        posted();
        idle(3600);
        assertNull(posted());
    }

    @Test
    public void aResultOkFromAnOpenedScreenReloads() {
        open();
        link("http://cafe.portal.example/board");
        Intent viewer = shadowOf(main).getNextStartedActivityForResult().intent;
        posted();
        // A cancelled result leaves the page alone; only RESULT_OK posts the home page again.
        shadowOf(main).receiveResult(viewer, Activity.RESULT_CANCELED, null);
        assertNull(posted());
        shadowOf(main).receiveResult(viewer, Activity.RESULT_OK, null);
        assertEquals(URL_SMARTCHOL_HOME, web.getUrl());
        assertEquals("app1=&app2=", posted());
    }

    @Test
    public void menuGroupsFollowThePageAndTheLoginCookie() {
        open();
        // The item for going home shows only away from the home page, and the login item becomes
        // logout once the cookies are set.
        assertEquals(List.of("새로고침", "로그인", "설정", "종료"), menu());
        link(URL_SMARTCHOL_LIST);
        assertEquals(List.of("홈으로가기", "새로고침", "로그인", "설정", "종료"), menu());
        logIn();
        assertEquals(List.of("홈으로가기", "새로고침", "로그아웃", "설정", "종료"), menu());
        // Going home loads the home URL and hides that item again.
        click("홈으로가기");
        assertEquals(URL_SMARTCHOL_HOME, web.getUrl());
        assertEquals(List.of("새로고침", "로그아웃", "설정", "종료"), menu());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        open();
        click("로그인");
        // Login and settings are both started for a result, so a RESULT_OK from either reloads the
        // main page.
        assertEquals(LoginActivityWebViewNew.class.getName(), target(shadowOf(main).getNextStartedActivityForResult().intent));
        click("설정");
        assertEquals(MyPreferenceActivity.class.getName(), target(shadowOf(main).getNextStartedActivityForResult().intent));
        click("종료");
        // Quitting from the menu shows the same confirm dialog as back does on the home page.
        assertEquals(app.getString(R.string.dialog_finish_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void menuLogoutLoadsTheLogoutPageThenClearsThePasswordAndReloads() {
        prefs.edit().putString("id", "kim").putString("passwd", "pw").commit();
        logIn();
        open();
        posted();
        click("로그아웃");
        // Logout from the menu runs the same hidden-page steps as the logout screen, with dialog
        // 3, and then reloads the main page instead of finishing.
        assertTrue(shadowOf(main).getDialogById(3).isShowing());
        assertEquals(URL_SMARTCHOL_LOGOUT + "kim", shadow(hidden()).getLastLoadedUrl());
        shadow(hidden()).getWebViewClient().onPageFinished(hidden(), URL_SMARTCHOL_LOGOUT + "kim");
        idle(1);
        assertEquals("", prefs.getString("passwd", null));
        assertNull(shadowOf(main).getDialogById(3));
        // The reload posts the app list to the main page again.
        assertEquals("app1=&app2=", posted());
    }
}
