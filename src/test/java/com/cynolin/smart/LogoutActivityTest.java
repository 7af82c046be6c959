/*
 * Checks both paths of the logout screen. With login cookies, it shows dialog 3 and loads the
 * logout URL plus the saved id in a hidden WebView. Only after that page finishes does it blank
 * the password, remove the dialog and finish. Without cookies, it starts the login screen and
 * finishes at once.
 */
package com.cynolin.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cynolin.smart.act.LoginActivityWebViewNew;
import com.cynolin.smart.act.LogoutActivity;

import org.junit.Test;

public class LogoutActivityTest extends AppCase {

    @Test
    public void loggedInItLoadsTheLogoutPageThenClearsThePasswordAndCloses() {
        prefs.edit().putString("id", "kim").putString("passwd", "pw").commit();
        // Cookies on the home URL are what mark the user as logged in.
        logIn();
        LogoutActivity logout = start(LogoutActivity.class);
        assertTrue(shadowOf(logout).getDialogById(3).isShowing());
        assertEquals(URL_SMARTCHOL_LOGOUT + "kim", shadow(hidden()).getLastLoadedUrl());
        // Nothing closes until the page reports that it has finished.
        assertFalse(logout.isFinishing());
        shadow(hidden()).getWebViewClient().onPageFinished(hidden(), URL_SMARTCHOL_LOGOUT + "kim");
        // One second of clock lets the steps queued on the main looper after the finish run before
        // the checks.
        idle(1);
        assertEquals("", prefs.getString("passwd", null));
        // getDialogById gives null once the dialog has been removed, not merely hidden.
        assertNull(shadowOf(logout).getDialogById(3));
        assertTrue(logout.isFinishing());
    }

    @Test
    public void notLoggedInItOpensTheLoginScreen() {
        LogoutActivity logout = start(LogoutActivity.class);
        assertEquals(LoginActivityWebViewNew.class.getName(), target(next(logout)));
        assertTrue(logout.isFinishing());
    }
}
