/*
 * Checks the app version screen. It loads a local asset page whose query carries the installed
 * version and the saved latest version, and its "Android" bridge hands out both. On an API 15
 * device it loads a different page. Each test also opens the asset it expects, so a missing file
 * fails the test.
 */
package com.cynolin.smart;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.webkit.WebView;

import com.cynolin.smart.act.AppVersionActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AppVersionActivityTest extends AppCase {

    @Test
    public void showsTheInstalledAndTheLatestVersion() throws Exception {
        // The saved latest version that the screen reads. getCurVersion answers 1.0 below, the
        // installed version of this build.
        prefs.edit().putString("new_ver", "1.2").commit();
        WebView web = start(AppVersionActivity.class).findViewById(R.id.webview);
        assertEquals("file:///android_asset/page/info_chol.html?cur_ver=1.0&new_ver=1.2", shadow(web).getLastLoadedUrl());
        Object bridge = shadow(web).getJavascriptInterface("Android");
        assertEquals("1.0", call(bridge, "getCurVersion"));
        assertEquals("1.2", call(bridge, "getNewVersion"));
        app.getAssets().open("page/info_chol.html").close();
    }

    @Test
    public void android403GetsThePageThatAsksTheBridge() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field read at run time, so setting it by reflection makes the screen
        // take its API 15 branch. The finally block restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
        try {
            WebView web = start(AppVersionActivity.class).findViewById(R.id.webview);
            assertEquals(FILE_SMARTCHOL_APP_VERSION_NOT_GET, shadow(web).getLastLoadedUrl());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        app.getAssets().open("page/info_chol_not_get.html").close();
    }
}
