/*
 * Splash screen that, when auto-login is on and both an ID and a password are stored, loads the
 * login-check URL in an off-screen WebView so the session cookies get set, then moves to
 * WebMainActivity. A one-second repeating check polls bCheckLogin, which is set when that page
 * finishes or fails, or immediately when no login is attempted. After at most five ticks the
 * screen moves on regardless. Key presses are not passed on while it waits.
 */
package com.cynolin.smart.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynolin.smart.R;
import com.cynolin.smart.common.SmartCholCommonInterface;

import java.net.URLEncoder;

public class MainActivity extends Activity implements SmartCholCommonInterface
{
    
    Context context;
    
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    
    Handler mHandler = new Handler();
    
    boolean bCheckLogin = false;
    /**
     * Counts the ticks that found the login check still unfinished.
     */
    int cnt = 0;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        context = this;
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        
        String url = getLoginURL();
        
        CookieSyncManager.createInstance(this);
        
        // No URL means there is nothing to wait for, so the first tick proceeds at once.
        if (url.equals(""))
        {
            bCheckLogin = true;
        }
        else
        {
            WebView web = new WebView(this);
            web.setWebViewClient(new MyWebClient());
            
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            
            web.loadUrl(url);
        }

        // 로그인 확인이 끝나거나 최대 5초가 지나면 메인 화면으로 이동
        mHandler.postDelayed(new Runnable()
        {
            
            @Override
            public void run()
            {
                // Clearing any queued copy before rescheduling keeps at most one tick pending.
                mHandler.removeCallbacks(this);
                
                // Ticks at 1, 2, 3 and 4 seconds each raise cnt by one while the check is
                // unfinished; the tick at 5 seconds sees cnt at 4 and proceeds, which gives the
                // five-second limit.
                if (cnt >= 4 || bCheckLogin)
                {
                    Intent intent = new Intent(context, WebMainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    cnt++;
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }
    
    public String getLoginURL()
    {
        String url = "";
        
        // The default here is false, while the login screen defaults to true, so auto-login never
        // starts before the login screen has written this preference.
        boolean autoLogin = prefs.getBoolean("auto_login", false);
        String id = prefs.getString("id", "");
        String passwd = prefs.getString("passwd", "");
        
        if (autoLogin)
        {
            if (!id.equals("") && !passwd.equals(""))
            {
                url = URL_SMARTCHOL_LOGIN_CHECK;
                
                // Encoding keeps characters such as spaces or '&' from breaking the query; for
                // example, "a b&c" becomes "a+b%26c".
                url = url.replace("{$ID}", URLEncoder.encode(id));
                url = url.replace("{$PASSWD}", URLEncoder.encode(passwd));
            }
        }
        
        return url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The superclass is never called, so no key, including back, closes the splash while it
        // waits.
        return false;
    }
    
    class MyWebClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            
            // Flushes cookies set by the login response to storage so that WebMainActivity sees
            // the session.
            CookieSyncManager.getInstance().sync();
            bCheckLogin = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error also ends the wait, so the splash moves on without a session.
            bCheckLogin = true;
        }

        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
        CookieSyncManager.getInstance().stopSync();
    }
}
