/*
 * Logs the user out when the session cookies show a login, and otherwise opens the login screen
 * and closes itself. For a logged-in session it shows a non-cancelable progress dialog and loads
 * the logout URL with the stored ID in an off-screen WebView whose LogOutWebClient is given
 * mHandler. When MESSAGE_LOGOUT arrives, the stored password is cleared, the dialog is removed and
 * the activity finishes.
 */
package com.cynolin.smart.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.cynolin.smart.common.SmartCholCommonInterface;
import com.cynolin.smart.net.LogOutWebClient;

public class LogoutActivity extends Activity implements SmartCholCommonInterface
{

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // This must run before the cookie check and the WebView load below.
        CookieSyncManager.createInstance(this);
        
        context = this;
        
        if (getLoginStatus())
        {
            showDialog(DIALOG_LOGOUT);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String strId = prefs.getString("id", "");
            // The WebView is never attached to a layout; it exists only to send the request and
            // carry its cookies.
            WebView web = new WebView(this);
            web.setWebViewClient(new LogOutWebClient(mHandler));
            
            web.getSettings().setJavaScriptEnabled(true);
            // The ID is appended directly to the URL; when no ID is stored, the bare logout URL is
            // loaded.
            web.loadUrl(URL_SMARTCHOL_LOGOUT + strId);
        }
        else
        {
            Intent intent = new Intent(this, LoginActivityWebViewNew.class);
            startActivity(intent);
            
            finish();
        }
    }
    
    /**
     * Field initializers run before onCreate, so mHandler already exists when it is passed to
     * LogOutWebClient.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MESSAGE_LOGOUT: // 로그아웃 완료
                {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Only the password is cleared, so the ID and toggles survive and
                    // MainActivity's auto-login finds no password and is skipped.
                    editor.putString("passwd", "");
                    editor.commit();

                    removeDialog(DIALOG_LOGOUT);
                    
                    finish();
                    break;
                }
            }
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case DIALOG_LOGOUT:
            {
                dialog = new ProgressDialog(this);
                // The dialog is not cancelable, so the user waits for MESSAGE_LOGOUT.
                dialog.setCancelable(false);
                ((ProgressDialog) dialog).setMessage("로드 중");
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    
    boolean getLoginStatus()
    {
        String url = URL_SMARTCHOL_HOME;
        boolean bLogin = false;
        CookieManager cookieManager = CookieManager.getInstance();
        
        String strCookie = cookieManager.getCookie(url);
        if (strCookie != null)
        {
            // This is a substring test on the whole cookie string, so all four names must appear
            // somewhere in it. For example, "username=a; ssid=b; sskey=c; svckey=d" counts as
            // logged in, while the same string without svckey does not.
            if (strCookie.contains("username") && strCookie.contains("ssid") && strCookie.contains("sskey") && strCookie.contains("svckey"))
            {
                bLogin = true;
            }
        }
        
        return bLogin;
    }
}
