/*
 * Base for the app's Robolectric tests. It gives each test the application context and default
 * preferences, plus static helpers that drive activities, the main looper's clock, the posting
 * WebView shadow, started intents, login cookies and bridge calls. Implementing
 * SmartCholCommonInterface puts its URL and file constants in scope without qualification.
 */
package com.cynolin.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cynolin.smart.common.SmartCholCommonInterface;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** What the tests share: the app's context and preferences, and the host's clock and WebViews. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase implements SmartCholCommonInterface {
    /**
     * Set per test instance from the application Robolectric gives that test, so each test starts
     * with fresh preferences.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // views and first loads exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends Activity> T start(Class<T> type) {
        // An explicit intent for the class, with no extras.
        return start(type, new Intent(app, type));
    }

    /** Runs the main looper's clock on by seconds, and what falls due; 0 runs what is due now. */
    static void idle(int seconds) {
        // Only the main looper advances. Work on other threads has to be awaited separately, as
        // SettingsTest does with real sleeps.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    static ShadowPostingWebView shadow(WebView web) {
        // Works only while ShadowPostingWebView is the registered shadow for WebView; with any
        // other shadow the cast fails.
        return Shadow.extract(web);
    }

    /** The last WebView that loaded a page, hidden ones included. */
    static WebView hidden() {
        return ShadowPostingWebView.lastLoaded;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String target(Intent intent) {
        // An explicit intent gives its component's class name, and an implicit one, such as a VIEW
        // of an rtsp link, gives its action.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** The login cookies, as the portal sets them for its main page. */
    static void logIn() {
        // Four cookies are set on the home URL; the menu, logout and login-row tests take their
        // presence as being logged in.
        for (String cookie : new String[] {"username=kim", "ssid=1", "sskey=2", "svckey=3"}) {
            CookieManager.getInstance().setCookie(URL_SMARTCHOL_HOME, cookie);
        }
    }

    /** Calls a public method of a page's bridge or a client's callback, as the WebView does. */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            // The first public method with the right name and argument count is taken. Argument
            // types are not compared, so overloads of equal arity are chosen in getMethods order.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Needed when the declaring class isn't public, as with an anonymous bridge class:
                // its public methods still can't be invoked from here without it.
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        // Raised when nothing matches, so a renamed bridge method fails the test with its name.
        throw new NoSuchMethodException(name);
    }
}
