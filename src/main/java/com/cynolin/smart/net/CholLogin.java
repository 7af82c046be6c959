/*
 * Checks a login on a background thread by filling the URL-encoded ID and password into the
 * login-check URL template, sending an HTTP GET and scanning the response body for a success line.
 * Exactly one message is posted to the caller's Handler at the end, with what set to 1 and the
 * result code in arg1. The caller must start the thread and read the result on the handler's
 * thread.
 */
package com.cynolin.smart.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynolin.smart.common.SmartCholCommonInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CholLogin extends Thread implements SmartCholCommonInterface 
{
	Context context;
	final int MESSAGE_CHOL_LOGIN = 1;
	
	Handler mHandler;
	String strPasswd;
	String strId;
	HttpURLConnection conn;
	
	public CholLogin(Context context, Handler mHandler, String strId,
			String strPasswd) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.strId = strId;
		this.strPasswd = strPasswd;
	}

	public void run() {
		
		// Starts as failure, so a 200 response without the marker line reports a failed login, not
		// a network error.
		int ret = MESSAGE_LOGIN_FAIL;
		try {
			String strUrl  = URL_SMARTCHOL_LOGIN_CHECK.replace("{$ID}", URLEncoder.encode(strId)); 
			strUrl = strUrl.replace("{$PASSWD}", URLEncoder.encode(strPasswd));
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if( conn != null )
			{
				// Only connecting is bounded to 5 seconds; reading the body has no timeout set
				// here.
				conn.setConnectTimeout(5000);
				conn.setUseCaches(false);
				// Any status other than 200 counts as a network error, not a rejected login.
				if( conn.getResponseCode() == HttpURLConnection.HTTP_OK )
				{
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					
					String line = null;
					while( (line = br.readLine()) != null )
					{
						// The whole line must match, so "  authRet= 10000 " passes but
						// "authRet=10000" or "x authRet= 10000" does not.
						if( line.matches(" *authRet= 10000 *"))
						{
							ret = MESSAGE_LOGIN_SUCCESS;
							break;
						}
					}
					br.close();
				}
				else
				{
					ret = MESSAGE_NETWORK_ERROR;
				}
			}
				
		} catch (Exception e) {
			// Any exception, whether a malformed URL or a read failure, becomes a network error.
			ret = MESSAGE_NETWORK_ERROR;
		}	
		
		// 예외가 나도 결과는 항상 핸들러로 보낸다.
		Message msg = new Message();
		msg.what = MESSAGE_CHOL_LOGIN;
		msg.arg1 = ret;
		mHandler.sendMessage(msg);
	}
}
