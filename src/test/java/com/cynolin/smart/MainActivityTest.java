/*
 * Tests the launcher splash. It shows an image and then starts the main web screen: after one
 * second with no auto-login, or, with auto-login, once its hidden login page finishes, fails to
 * load or takes five seconds. getLoginURL is empty when auto-login is off or no password is saved.
 */
package com.cynolin.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.cynolin.smart.act.MainActivity;
import com.cynolin.smart.act.WebMainActivity;

import org.junit.Test;

public class MainActivityTest extends AppCase {

    @Test
    public void launcherShowsTheSplashAndHandsOverToTheMainScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity splash = start(MainActivity.class, launch);
        // The content view's first child is the splash image.
        assertTrue(((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        idle(1);
        assertEquals(WebMainActivity.class.getName(), target(next(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void autoLoginLoadsTheLoginPageAndHandsOverOnceItHasFinished() throws Exception {
        prefs.edit().putBoolean("auto_login", true).putString("id", "yoon@mail").putString("passwd", "s3 cret&1").commit();
        MainActivity splash = start(MainActivity.class);
        String url = shadow(hidden()).getLastLoadedUrl();
        // The saved id and password go into the query URL-encoded: '@' as %40, a space as '+' and
        // '&' as %26.
        assertEquals("http://login.portal.example/login_andro.jsp?username=yoon%40mail&passwd=s3+cret%261", url);
        // Two seconds pass with no hand-over, so the one-second splash delay doesn't apply while a
        // login page is loading.
        idle(2);
        assertNull(next(splash));
        // Finishing the hidden page is what releases the hand-over, which happens within one more
        // second.
        shadow(hidden()).getWebViewClient().onPageFinished(hidden(), url);
        idle(1);
        assertEquals(WebMainActivity.class.getName(), target(next(splash)));
    }

    @Test
    public void autoLoginHandsOverOnALoadErrorOrAfterFiveSeconds() {
        prefs.edit().putBoolean("auto_login", true).putString("id", "kim").putString("passwd", "pw").commit();
        MainActivity splash = start(MainActivity.class);
        // Nothing has started at four seconds; the timeout in the fifth second starts the main
        // screen.
        idle(4);
        assertNull(next(splash));
        idle(1);
        assertEquals(WebMainActivity.class.getName(), target(next(splash)));

        // A second splash in the same test; its own hidden view becomes the latest loader.
        MainActivity failed = start(MainActivity.class);
        // A load error hands over without waiting for the timeout.
        shadow(hidden()).getWebViewClient().onReceivedError(hidden(), -2, "offline", "x");
        idle(1);
        assertEquals(WebMainActivity.class.getName(), target(next(failed)));
    }

    @Test
    public void noAutoLoginWithoutSavedPasswordOrWhenOff() {
        prefs.edit().putBoolean("auto_login", true).putString("id", "kim").commit();
        // With auto_login on but no password saved, the result is an empty string, not null.
        assertEquals("", start(MainActivity.class).getLoginURL());
        prefs.edit().putBoolean("auto_login", false).putString("passwd", "pw").commit();
        // With auto_login off, there is no login URL even though the id and password are both
        // saved.
        assertEquals("", start(MainActivity.class).getLoginURL());
    }
}
