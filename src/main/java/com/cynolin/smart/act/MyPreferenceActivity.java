/*
 * Settings screen that keeps two preference entries current. The login entry follows
 * "login_status", which is recomputed from the session cookies on every resume, and the version
 * entry follows "new_ver", which is fetched from the version URL on a background thread at
 * creation. The activity registers as a preference-change listener, so writing either key runs
 * onSharedPreferenceChanged to refresh the matching entries. A progress dialog covers the fetch
 * and is dismissed when the fetch completes or after three seconds, whichever comes first. A
 * change in login state sets RESULT_OK for the caller.
 */
package com.cynolin.smart.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cynolin.smart.IntentLoginPreferenceScreen;
import com.cynolin.smart.IntentVersionPreferenceScreen;
import com.cynolin.smart.R;
import com.cynolin.smart.common.SmartCholCommonInterface;
import com.cynolin.smart.net.GetNoticeInfo;

import java.util.Hashtable;

public class MyPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, SmartCholCommonInterface
{
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ProgressDialog dialog;
    Handler mHandler = new Handler();

    /**
     * This is the timeout path, which dismisses the dialog if the fetch has not finished yet.
     */
    private Runnable mRemoveDialogRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.main_pref);
        
        context = this;
        
        CookieSyncManager.createInstance(this);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();
        
        dialog = new ProgressDialog(this);
        dialog.setMessage("잠시만 기다려 주세요 ...");
        dialog.show();
        
        // Three seconds is the longest the dialog stays up if the version fetch is slow.
        mHandler.postDelayed(mRemoveDialogRunnable, 3000); 
        // 버전 확인은 네트워크를 쓰므로 UI 스레드가 아닌 별도 스레드에서 한다.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The "ver" entry of the result is stored as "new_ver"; committing it triggers
                // onSharedPreferenceChanged, which updates the version entry's icon and summary.
                Hashtable<String, String> info = new GetNoticeInfo().GetData(URL_SMARTCHOL_VER);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("new_ver", info.get("ver"));
                editor.commit();
                
                // The pending timeout is removed first so it does not dismiss the dialog a second
                // time.
                mHandler.removeCallbacks(mRemoveDialogRunnable);
                dialog.dismiss();
            }
        }).start();
        
        CheckBoxPreference chkPref = (CheckBoxPreference) findPreference("auto_login");
        // Only the auto-login checkbox gets the custom row layout.
        chkPref.setLayoutResource(R.layout.preference_list);
        
        IntentVersionPreferenceScreen verPref = (IntentVersionPreferenceScreen) findPreference("ver"); 
        // The summary is set here from whatever version is already stored, before the fetch result
        // may arrive.
        verPref.setNewSummary();
        
        Drawable divider = getResources().getDrawable(R.color.preference_divider);
        getListView().setDivider(divider);
        // The dividers between rows are one pixel high and use the preference divider color.
        getListView().setDividerHeight(1);
        
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        CookieSyncManager.getInstance().startSync();
        
        // Recomputed on every resume so that returning from the login or logout screen updates the
        // login entry.
        getLoginStatus();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only these two keys cause UI work; changes to any other key are ignored.
        if (key.equals("login_status"))
        {
            IntentLoginPreferenceScreen loginPref = (IntentLoginPreferenceScreen) findPreference("login");
            loginPref.onBindView();
            
            CheckBoxPreference autoLoginPref = (CheckBoxPreference) findPreference("auto_login");
            
            // When "auto_login" has never been written, the checkbox shows it as on, matching the
            // login screen's default.
            boolean bAutoLogin = sharedPreferences.getBoolean("auto_login", true);
            autoLoginPref.setChecked(bAutoLogin);
        }
        else if (key.equals("new_ver"))
        {
            IntentVersionPreferenceScreen verPref = (IntentVersionPreferenceScreen) findPreference("ver"); 
            verPref.setNewIcon();
            verPref.setNewSummary();
        }
        
    }
    
    void getLoginStatus()
    {
        String url = URL_SMARTCHOL_HOME;
        boolean bLogin = false;
        CookieManager cookieManager = CookieManager.getInstance();
        
        String strCookie = cookieManager.getCookie(url);
        if (strCookie != null)
        {
            if (strCookie.contains("username") && strCookie.contains("ssid") && strCookie.contains("sskey") && strCookie.contains("svckey"))
            {
                bLogin = true;
            }
        }

        // RESULT_OK is set only when the cookie state differs from the last stored value; for
        // example, stored false with cookies now showing a login sets it, while a repeated false
        // does not.
        if(bLogin != prefs.getBoolean("login_status", false))
        {
            setResult(RESULT_OK);
        }
        // The value is written every time, so "login_status" always matches the latest cookie
        // check.
        editor.putBoolean("login_status", bLogin);
        editor.commit();
    }
    
}
