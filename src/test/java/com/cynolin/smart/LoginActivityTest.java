/*
 * Covers the login screen, which logs in through a hidden WebView. A click loads the login URL
 * with the form fields in its query. When that page finishes, the screen runs a script that hands
 * the page text to its HTMLOUT bridge, and the answer decides between saving the login and
 * closing, or clearing the password. answer() plays the page's part of that exchange; the other
 * tests cover empty fields, load errors, cancelling the dialog, the checkboxes and the join
 * button.
 */
package com.cynolin.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.cynolin.smart.act.LoginActivityWebViewNew;
import com.cynolin.smart.act.WebViewerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppCase {
    /**
     * Set by open(). One test opens a second screen to see preferences saved earlier.
     */
    LoginActivityWebViewNew login;

    void open() {
        login = start(LoginActivityWebViewNew.class);
    }

    void logInAs(String id, String passwd) {
        ((EditText) login.findViewById(R.id.edtId)).setText(id);
        ((EditText) login.findViewById(R.id.edtPasswd)).setText(passwd);
        // The click runs the screen's own field checks, so an empty field stops the login before
        // any page loads.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** The login page finishes and hands its text to the HTMLOUT bridge, as its script does. */
    void answer(String html) throws Exception {
        // Calls the hidden view's client as a finished load would; the screen answers by running
        // its script in that view, and the shadow records the script.
        shadow(hidden()).getWebViewClient().onPageFinished(hidden(), shadow(hidden()).getLastLoadedUrl());
        // Checks that the script targets the bridge before the bridge is called, so a change in
        // how the text is handed over fails here.
        assertTrue(shadow(hidden()).javascript.startsWith("javascript:window.HTMLOUT.showHTML("));
        call(shadow(hidden()).getJavascriptInterface("HTMLOUT"), "showHTML", html);
        // Runs the main looper so that anything the bridge posts to the main thread runs before
        // the test asserts.
        idle(0);
    }

    boolean loginEnabled() {
        return login.findViewById(R.id.btnLogin).isEnabled();
    }

    @Test
    public void anEmptyIdOrPasswordIsRefused() {
        open();
        logInAs("", "pw");
        assertEquals("아이디를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        logInAs("kim", "");
        assertEquals("비밀번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the button enabled, because no login was started.
        assertTrue(loginEnabled());
    }

    @Test
    public void aGoodAnswerSavesTheLoginAndCloses() throws Exception {
        open();
        logInAs("kim lee", "p&w");
        // A running login disables the button and shows dialog id 1.
        assertFalse(loginEnabled());
        assertTrue(shadowOf(login).getDialogById(1).isShowing());
        // The fields are URL-encoded into the query: a space becomes '+' and '&' becomes %26, so a
        // password with '&' doesn't split the query.
        assertEquals("http://login.portal.example/login_andro.jsp?username=kim+lee&passwd=p%26w",
                shadow(hidden()).getLastLoadedUrl());
        // Only currstate differs from the failing reply in the next test, so G is what makes this
        // reply a success.
        answer("<head></head><body>authRet= 10000\ncurrstate= G\n</body>");
        assertEquals("kim lee", prefs.getString("id", null));
        assertEquals("p&w", prefs.getString("passwd", null));
        // The default passed is true, so reading false shows the success path writes save_id off
        // while it turns auto_login on.
        assertFalse(prefs.getBoolean("save_id", true));
        assertTrue(prefs.getBoolean("auto_login", false));
        // RESULT_OK tells an opener that started this screen for a result to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anyOtherAnswerClearsThePasswordAndEnablesLoginAgain() throws Exception {
        // A password saved earlier, which a failed answer has to blank.
        prefs.edit().putString("passwd", "old").commit();
        open();
        logInAs("kim", "bad");
        answer("<head></head><body>authRet= 10000\ncurrstate= D\n</body>");
        assertEquals("", ((EditText) login.findViewById(R.id.edtPasswd)).getText().toString());
        // The password is blanked, not removed: getString returns "" rather than the null default.
        assertEquals("", prefs.getString("passwd", null));
        assertEquals("아이디 또는 비밀번호 오류입니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(loginEnabled());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLoadErrorSaysTheNetworkFailed() {
        open();
        logInAs("kim", "pw");
        // The error goes to the hidden view's client, as a failed load would report it.
        shadow(hidden()).getWebViewClient().onReceivedError(hidden(), -2, "offline", shadow(hidden()).getLastLoadedUrl());
        idle(0);
        assertEquals("네트워크 연결 실패", ShadowToast.getTextOfLatestToast());
        assertTrue(loginEnabled());
    }

    @Test
    public void cancellingTheDialogStopsTheLogin() {
        open();
        logInAs("kim", "pw");
        Dialog dialog = shadowOf(login).getDialogById(1);
        // cancel() runs the dialog's cancel listener, as a back press on the dialog would, and
        // that listener is what stops the login.
        dialog.cancel();
        idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(loginEnabled());
    }

    @Test
    public void theTogglesFlipAndAreSaved() {
        open();
        // Each click flips the row's selected state and writes its preference at once. save_id
        // starts off and auto_login on, so the two end the other way round.
        login.findViewById(R.id.cbSaveId).performClick();
        login.findViewById(R.id.cbAutoSave).performClick();
        assertTrue(login.findViewById(R.id.cbSaveId).isSelected());
        assertFalse(login.findViewById(R.id.cbAutoSave).isSelected());
        assertTrue(prefs.getBoolean("save_id", false));
        assertFalse(prefs.getBoolean("auto_login", true));
    }

    @Test
    public void aSavedIdIsFilledInOnlyWhenSaveIdIsOn() {
        // A saved id on its own isn't filled in; save_id also has to be on when the screen opens.
        prefs.edit().putString("id", "kim").commit();
        open();
        assertEquals("", ((EditText) login.findViewById(R.id.edtId)).getText().toString());
        prefs.edit().putBoolean("save_id", true).commit();
        open();
        assertEquals("kim", ((EditText) login.findViewById(R.id.edtId)).getText().toString());
        assertTrue(login.findViewById(R.id.cbSaveId).isSelected());
    }

    @Test
    public void joinOpensTheJoinPage() {
        open();
        login.findViewById(R.id.btnJoin).performClick();
        // peek leaves the intent queued, so next() below still returns it, and the call after that
        // finds none.
        assertEquals(WebViewerActivity.class.getName(), target(shadowOf(login).peekNextStartedActivity()));
        assertEquals(URL_SMARTCHOL_JOIN, next(login).getStringExtra("url"));
        // The click started only one screen.
        assertNull(next(login));
    }
}
