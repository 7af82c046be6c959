/*
 * Shows the app's version page in a WebView. The installed version name and the newest version
 * stored in preferences are substituted into the page URL and also exposed to the page's script.
 * onCreate fills both fields before the page loads, so the bridge methods return real values once
 * page script runs.
 */
package com.cynolin.smart.act;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cynolin.smart.R;
import com.cynolin.smart.common.SmartCholCommonInterface;

public class AppVersionActivity extends Activity implements SmartCholCommonInterface
{
    /**
     * Installed version name, read from the package manager; it stays empty if the package lookup
     * fails.
     */
    String curVer = "";
    String newVer = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_app_version);
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        
        curVer = "";
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            curVer = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        // Falls back to the installed version when no "new_ver" has been stored yet, so both
        // placeholders then show the same value.
        newVer = pref.getString("new_ver", curVer);

        WebView mWebView = (WebView) findViewById(R.id.webview);

        mWebView.setVerticalScrollbarOverlay(true);

        // The bridge is registered under "Android", so page script calls Android.getCurVersion()
        // and Android.getNewVersion().
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        
        WebSettings webSettings = mWebView.getSettings();

            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled( true );
            webSettings.setSupportZoom( false );
        
        String url = FILE_SMARTCHOL_APP_VERSION;
        
        // On API level 15 only, a different page constant is used; both constants go through the
        // same placeholder replacement below.
        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
        {
            url = FILE_SMARTCHOL_APP_VERSION_NOT_GET;
        }
    
        url = url.replace("{$CUR_VER}", curVer);
        url = url.replace("{$NEW_VER}", newVer);
        
        mWebView.loadUrl(url);
        
    }
    

    public class JavaScriptInterface 
    {
        @JavascriptInterface
        public String getCurVersion()
        {
            return curVer;
        }
        
        @JavascriptInterface
        public String getNewVersion()
        {
            return newVer;
        }
    }
    
}
