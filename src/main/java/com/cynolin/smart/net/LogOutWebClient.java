/*
 * WebViewClient that reports a logout result to the given Handler one second after a load ends.
 * Any finished page reports success, and a received load error reports a network error. Cookies
 * are synced before the success message so the cleared session is kept.
 */
package com.cynolin.smart.net;

import android.os.Handler;
import android.os.Message;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynolin.smart.common.SmartCholCommonInterface;

/**
 * 로그아웃 웹클라이언트
 *
 */
public class LogOutWebClient extends WebViewClient implements SmartCholCommonInterface 
{
	/**
	 * 로그아웃 결과를 보내기 위한 핸들러
	 */
	Handler mHandler;
	
	/**
	 * The handler is required, since both callbacks post to it without a null check.
	 */
	public LogOutWebClient(Handler	handler)
	{
		mHandler = handler;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		
		super.onPageFinished(view, url);
		
		// 쿠키 동기화를 위한 구문
    	CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
    	if(cookieSyncManager != null) 
    	{
    		cookieSyncManager.sync();
    	}
    	
   	Message msg = new Message();
   	msg.what = MESSAGE_LOGOUT;
   	// Success does not depend on the URL or the page content.
   	msg.arg1 =  MESSAGE_LOGOUT_SUCCESS;
    		 	
    	// 1초 뒤에 결과를 알린다.
    	mHandler.sendMessageDelayed(msg,1000);
		
	};
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
   	Message msg = new Message();
   	msg.what = MESSAGE_LOGOUT;
   	// The error message is delayed by the same second as success.
   	msg.arg1 =  MESSAGE_NETWORK_ERROR;
		// 1초 뒤에 결과를 알린다.
		mHandler.sendMessageDelayed(msg,1000);
	}
	
}
