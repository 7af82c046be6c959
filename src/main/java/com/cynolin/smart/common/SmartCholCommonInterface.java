/*
 * Holds constants shared by the classes that implement it, as WebViewerActivity does: activity,
 * message and dialog ids, asset page paths and site addresses. Interface fields are implicitly
 * public, static and final, so implementers read them as plain names, and WebViewerActivity
 * matches navigations against the URL constants with startsWith.
 */
package com.cynolin.smart.common;

/**
 * Constant variables for smart chol sw.
 * 
 */
public interface SmartCholCommonInterface {
	/***
	 * Build option.<br>
	 * true for development / false for release.
	 */
	public boolean DEBUG = false;

	/** Activity information for activityManager. */
	public int ACTIVITY_SMARTCHOL_MAIN = 1;
	public int ACTIVITY_SMARTCHOL_WEBVIEWER = 2;
	public int ACTIVITY_SMARTCHOL_SETTING = 3;
	public int ACTIVITY_SMARTCHOL_LOGIN = 4;

	/** Message information for application. */
	public int MESSAGE_LOGIN = 1;
	public int MESSAGE_LOGIN_FAIL = 2;
	public int MESSAGE_NETWORK_ERROR = 3;
	public int MESSAGE_LOGOUT_SUCCESS = 4;
	/**
	 * MESSAGE_LOGIN_SUCCESS and MESSAGE_LOGOUT reuse the values 1 and 2 of MESSAGE_LOGIN and
	 * MESSAGE_LOGIN_FAIL, so the two groups cannot be mixed as case labels in one switch.
	 */
	public int MESSAGE_LOGIN_SUCCESS = 1;
	public int MESSAGE_LOGOUT = 2;
	
	/* Dialog information. */
	public int DIALOG_SMARTCHOL_FINISH = 1;
	/**
	 * DIALOG_LOGIN shares the value 1 with DIALOG_SMARTCHOL_FINISH, so they too cannot both be
	 * case labels in one switch.
	 */
	public int DIALOG_LOGIN = 1;
	public int DIALOG_LOGIN_FAIL = 2;
	public int DIALOG_LOGOUT = 3;
	
	/* smart chol main files. */
	public String FILE_SMARTCHOL_LOADING = "file:///android_asset/page/index.html";
	public String FILE_SMARTCHOL_LOGIN = "file:///android_asset/page/login.html";
	public String FILE_SMARTCHOL_MAIN_LIST = "file:///android_asset/index.html";
	
	/* smart chol path. */

	public String URL_CHOL_LOGOUT = "http://mini.portal.example/logout";
	/**
	 * Fallback address for the external-browser button when the WebView has no current URL.
	 */
	public String URL_MINICHOL_HOME = "http://mini.portal.example";

	/**
	 * MWeb 관련된 URL.
	 */
	public String URL_SMARTCHOL_JOIN = "https://register.portal.example/UID/jsp/member/mobile/m_uiagree1.jsp";
	public String URL_SMARTCHOL_HOME = "http://mini.portal.example/smart_app/page/main.jsp";
	public String URL_SMARTCHOL_LIST = "http://mini.portal.example/smart_app/page/list.jsp";
	public String URL_SMARTCHOL_LOGIN = "http://mini.portal.example/login";
	/**
	 * Holds literal {$ID} and {$PASSWD} tokens in its query, so as written it is a template rather
	 * than a loadable address.
	 */
	public String URL_SMARTCHOL_LOGIN_CHECK = "http://login.portal.example/login_andro.jsp?username={$ID}&passwd={$PASSWD}";
	public String URL_SMARTCHOL_LOGIN_MAIL = "http://m.mail.portal.example/login.html";
	/**
	 * Ends with an empty username parameter, so a name has to be appended to the end of the
	 * string.
	 */
	public String URL_SMARTCHOL_LOGOUT = "http://login.portal.example/logout_andro.jsp?username=";

	/** Application version page. */
	public String FILE_SMARTCHOL_APP_VERSION = "file:///android_asset/page/info_chol.html?cur_ver={$CUR_VER}&new_ver={$NEW_VER}";
	public String FILE_SMARTCHOL_APP_VERSION_NOT_GET = "file:///android_asset/page/info_chol_not_get.html";
	public String URL_SMARTCHOL_VER = "http://mini.portal.example/smart_app/ver.html";
	public String URL_SMARTCHOL_MAIL = "http://m.mail.portal.example";
}
