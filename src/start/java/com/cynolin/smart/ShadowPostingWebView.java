/*
 * Replaces Robolectric's WebView shadow so tests can see form posts and script runs. postUrl
 * records its body and then goes through loadUrl. loadUrl either records a javascript: URL, or
 * marks the real WebView as the latest page loader and hands the URL to the stock shadow.
 */
package com.cynolin.smart;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView keeps no record of postUrl(); this one takes a post as a load of its URL,
 * as a WebView shows it, and keeps the posted data. It also keeps the last WebView that loaded a
 * page, as the app's hidden ones (auto-login, login check, logout) stand in no layout, and the
 * last javascript: URL that was run.
 * Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    /**
     * Static, so it is shared by every WebView in the run. It is never cleared, so it keeps a view
     * from an earlier screen in the same test until another view loads a page.
     */
    public static WebView lastLoaded;
    public byte[] postData;
    @RealObject WebView real;

    /** A javascript: URL runs in the page that is shown and leaves its URL as it is. */
    public String javascript;

    @Implementation
    protected void loadUrl(String url) {
        // Returning before super.loadUrl keeps getLastLoadedUrl on the page and leaves lastLoaded
        // unchanged, so running a script in a view doesn't make that view the latest loader.
        if (url.startsWith("javascript:")) {
            javascript = url;
            return;
        }
        lastLoaded = real;
        super.loadUrl(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // Set before loadUrl, so the body is there once the load is recorded; a later plain
        // loadUrl leaves it as it was until a test clears it.
        this.postData = postData;
        loadUrl(url);
    }
}
