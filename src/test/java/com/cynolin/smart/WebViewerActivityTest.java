/*
 * Drives WebViewerActivity under Robolectric, where the WebView loads nothing, so each test plays
 * a real browse by hand. open starts a viewer and seeds the WebView history with PAGE, and follow
 * replays a link click and a full page load through the captured WebViewClient. The tests then
 * check the bottom bar, back handling, the login and mail round trips, the download queue and the
 * file chooser results. open must run first, since every helper reads the viewer and web fields
 * that it sets.
 */
package com.cynolin.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cynolin.smart.act.LoginActivityWebViewNew;
import com.cynolin.smart.act.WebViewerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebViewerActivityTest extends AppCase {
    static final String PAGE = "http://cafe.portal.example/board";

    /**
     * Replaced on every open, so a test that opens twice only ever checks the newest viewer.
     */
    WebViewerActivity viewer;
    WebView web;

    /**
     * Seeds the history with PAGE so that the first follow becomes index 1, which leaves back
     * enabled and forward disabled.
     */
    void open(boolean mail) {
        viewer = start(WebViewerActivity.class, new Intent(app, WebViewerActivity.class).putExtra("url", PAGE).putExtra("mail", mail));
        web = viewer.findViewById(R.id.web);
        shadow(web).pushEntryToHistory(PAGE);
    }

    /** A link clicked in the page, then that page's load to its end. */
    void follow(String url) {
        // Called first so that the viewer can act on login or rtsp links; its return value is
        // ignored, so the URL is pushed to history either way.
        shadow(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadow(web).pushEntryToHistory(url);
        // Started then finished, in the order a real load gives them.
        shadow(web).getWebViewClient().onPageStarted(web, url, null);
        shadow(web).getWebViewClient().onPageFinished(web, url);
    }

    boolean enabled(int id) {
        return viewer.findViewById(id).isEnabled();
    }

    @Test
    public void theBottomBarGoesBackAndForwardReloadsOpensTheBrowserAndCloses() {
        open(false);
        // open passes PAGE as the "url" extra, and the viewer loads it at start.
        assertEquals(PAGE, shadow(web).getLastLoadedUrl());
        follow(PAGE + "/1");
        assertTrue(enabled(R.id.btnback));
        assertFalse(enabled(R.id.btnforward));
        viewer.findViewById(R.id.btnback).performClick();
        // The back click moves the history but fires no page callback, so onPageFinished is sent
        // by hand before the buttons are read.
        shadow(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(PAGE, web.getUrl());
        assertFalse(enabled(R.id.btnback));
        assertTrue(enabled(R.id.btnforward));
        viewer.findViewById(R.id.btnforward).performClick();
        assertEquals(PAGE + "/1", web.getUrl());
        viewer.findViewById(R.id.btnreload).performClick();
        assertEquals(1, shadow(web).getReloadInvocations());
        // btnlocal hands the current URL, PAGE/1 after the forward click, to another app as
        // ACTION_VIEW.
        viewer.findViewById(R.id.btnlocal).performClick();
        Intent browser = next(viewer);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE + "/1", browser.getDataString());
        viewer.findViewById(R.id.btnstop).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void backWalksTheHistoryFirst() {
        open(false);
        follow(PAGE + "/1");
        // With the history at [PAGE, PAGE/1], the first back steps to PAGE and leaves the viewer
        // open; the second has no history left and finishes it.
        viewer.onBackPressed();
        assertEquals(PAGE, web.getUrl());
        assertFalse(viewer.isFinishing());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theLoginLinkOpensTheLoginScreenAndItsResultReloads() {
        open(false);
        follow(URL_SMARTCHOL_LOGIN);
        Intent login = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivityWebViewNew.class.getName(), target(login));
        // RESULT_OK from the login screen reloads the page once and becomes the viewer's own
        // result.
        shadowOf(viewer).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(1, shadow(web).getReloadInvocations());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        follow("rtsp://live.portal.example/ch1");
        assertEquals("rtsp://live.portal.example/ch1", next(viewer).getDataString());
        // From here, starting an intent that no activity resolves throws, so the second rtsp
        // follow passes only if the viewer copes with having no app for the link.
        shadowOf(viewer.getApplication()).checkActivities(true);
        follow("rtsp://live.portal.example/ch1");
    }

    @Test
    public void onAFirstMailLoadTheLoginResultOpensTheMailSiteOrCloses() {
        open(true);
        // With mail set, the login page met on this first load also goes out to the login screen
        // for a result.
        follow(URL_SMARTCHOL_LOGIN_MAIL);
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(URL_SMARTCHOL_MAIL, web.getUrl());

        // A fresh viewer, so the cancelled result is checked apart from the OK one above.
        open(true);
        follow(URL_SMARTCHOL_LOGIN_MAIL);
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void downloadsAreQueuedToDownloadsWithTheirNameAndThePagesCookies() {
        open(false);
        // Set on the files host, so every queued request below must carry it as a Cookie header.
        CookieManager.getInstance().setCookie("http://files.portal.example/", "ssid=1");
        DownloadListener listener = shadow(web).getDownloadListener();
        String url = "http://files.portal.example/down/get.jsp";
        // Quotes and the trailing ";size" parameter are dropped, while the space stays, giving
        // "photo 1.jpg".
        listener.onDownloadStart(url, "ua", "attachment;filename=\"photo 1.jpg\";size=3", "image/jpeg", 3);
        listener.onDownloadStart(url, "ua", "attachment; filename=memo.txt", "text/plain", 3);
        // "inline" here and null on the next call have no filename, so both fall back to the URL's
        // last segment, "get.jsp".
        listener.onDownloadStart(url, "ua", "inline", "text/plain", 3);
        listener.onDownloadStart(url, "ua", null, "text/plain", 3);
        // The "../" parts are stripped to "memo.txt", so the file still lands directly in
        // Downloads, as the parent check below requires.
        listener.onDownloadStart("http://files.portal.example", "ua", "attachment; filename=\"../../memo.txt\"", "text/plain", 3);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        List<String> names = new ArrayList<>();
        // Request ids 0 to 4 follow the order of the five onDownloadStart calls.
        for (int id = 0; id < 5; id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            assertEquals(downloads.getPath(), new File(request.getDestination().getPath()).getParent());
            names.add(request.getDestination().getLastPathSegment());
            assertTrue(request.getRequestHeaders().contains(new Pair<>("Cookie", "ssid=1")));
        }
        assertEquals(List.of("photo 1.jpg", "memo.txt", "get.jsp", "get.jsp", "memo.txt"), names);

        // A completed download is announced by toast only after the looper has run the broadcast.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(0);
        assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChosenFileGoesBackToThePageAndACancelledChoiceGivesNull() throws Exception {
        open(false);
        List<Uri> given = new ArrayList<>();
        // Records each value the page would receive, in order.
        ValueCallback<Uri> chooser = given::add;
        Object chrome = shadow(web).getWebChromeClient();
        Uri file = Uri.parse("content://media/external/file/7");

        // openFileChooser is reached by name through call, because chrome is held as a plain
        // Object; this is the overload with an accept type.
        call(chrome, "openFileChooser", chooser, "image/*");
        Intent choice = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, choice.getAction());
        shadowOf(viewer).receiveResult(choice, Activity.RESULT_OK, new Intent().setData(file));
        // The overload without an accept type opens a second choice.
        call(chrome, "openFileChooser", chooser);
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The first choice delivered the picked Uri, and the cancelled second one delivered null.
        assertEquals(file, given.get(0));
        assertNull(given.get(1));
    }
}
