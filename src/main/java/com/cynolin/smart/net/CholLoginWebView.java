/*
 * Abstract Activity base that logs in and out through a WebView it creates, so the session cookies
 * stay in the WebView cookie store. checkLogin loads the check URL. When a page finishes, the
 * client injects JavaScript that hands the page markup to the HTMLOUT bridge, and showHTML turns
 * it into a login result. Logout completions and load errors are reported straight from the
 * client. Every outcome is posted to mHandler as MESSAGE_LOGIN or MESSAGE_LOGOUT, with the code in
 * arg1.
 */
package com.cynolin.smart.net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynolin.smart.common.SmartCholCommonInterface;

import java.net.URLEncoder;

/**
 * CholLoginWebView는 Web View를 사용하여 로그인 페이지에 접속해 로그인을 담당한다.
 */
public abstract class CholLoginWebView extends Activity implements SmartCholCommonInterface  {

	/**
	 * Only the WebView from the latest checkLogin or checkLogout call; each call replaces it.
	 */
	WebView mWeb;
    
    /**
     * Bound to the looper of the thread that creates the Activity, so messages from the bridge
     * thread are handled there.
     */
    public Handler	mHandler = new Handler();

    public void checkLogin(String strId, String strPasswd)
    {
    	String url = URL_SMARTCHOL_LOGIN_CHECK.replace("{$ID}", URLEncoder.encode(strId));
    	url = url.replace("{$PASSWD}", URLEncoder.encode(strPasswd));
    	
    	mWeb = new WebView(this);
    	// The client and bridge must be set before loadUrl so this load's callbacks reach them.
    	mWeb.setWebViewClient(new MyWebClient()); 
    	// 자바스크립터 사용가능하게
    	mWeb.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT"); 
    	
    	// Needed so the javascript: URL injected in onPageFinished can call the bridge.
    	mWeb.getSettings().setJavaScriptEnabled(true);
    	mWeb.loadUrl(url);
    }
    
    public void cancelLogin()
    {
    	// Does nothing before the first checkLogin or checkLogout.
    	if( mWeb != null )
    		mWeb.stopLoading();
    }
    
    public void checkLogout()
    {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);	
		// A missing saved ID appends an empty, encoded name to the logout URL.
		String username = pref.getString("id","");
		
		String url = URL_SMARTCHOL_LOGOUT + URLEncoder.encode(username);
		mWeb = new WebView(this);
		mWeb.setWebViewClient(new MyWebClient());
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.loadUrl(url);
    }
    
    class MyWebClient extends WebViewClient
    {
             @Override
             public void onPageFinished(WebView view, String url)
             {
            	super.onPageFinished(view, url);
            	
            	Message msg;
            	
            	// 쿠키 동기화를 위한 구문
            	CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		    	if(cookieSyncManager != null) {
		    		cookieSyncManager.sync();
		    	}
            
		    	// Chosen by URL prefix: pages under the logout URL report logout success, and
		    	// every other finished page goes through the HTML check.
		    	if( url.startsWith(URL_SMARTCHOL_LOGOUT) )
		    	{
		    		msg = new Message();
						msg.what = MESSAGE_LOGOUT;
						msg.arg1 = MESSAGE_LOGOUT_SUCCESS;
						mHandler.sendMessage(msg);
		    	}
		    	else
		    	{
		    		// 페이지 HTML을 자바스크립트 브릿지로 넘긴다.
		            view.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		    	}
             }

             @Override
             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
             {
            	super.onReceivedError(view, errorCode, description, failingUrl);
            	Message msg = new Message();
            	// Uses the same prefix rule as onPageFinished to decide whether the failure is
            	// reported as a logout or a login.
            	if( failingUrl.startsWith(URL_SMARTCHOL_LOGOUT) )
            	{
	        		msg.what = MESSAGE_LOGOUT;
					msg.arg1 = MESSAGE_NETWORK_ERROR;
	       		}
	       		else
	       		{
	       			msg.what = MESSAGE_LOGIN;
	        		msg.arg1 = MESSAGE_NETWORK_ERROR;
	       		}
	       		mHandler.sendMessage(msg);
	       	}
    }
    
    class MyJavaScriptInterface 
    {
            /**
             * The annotation exposes this method to page JavaScript; it runs on a WebView thread,
             * so the result goes back through the handler.
             */
            @JavascriptInterface
            public void showHTML(String html)
            {
            	Message msg = new Message();
            	msg.what = MESSAGE_LOGIN;
           		
            	// Both substrings must appear anywhere in the markup; for example, "authRet=
            	// 10000" without "currstate= G" is reported as a failure.
            	if( html.contains("authRet= 10000") && html.contains("currstate= G") )
            	{
            		msg.arg1 = MESSAGE_LOGIN_SUCCESS;
            	}
            	else
            	{
            		msg.arg1 = MESSAGE_LOGIN_FAIL;
            	}	
            	mHandler.sendMessage(msg);
            }
    }

}
