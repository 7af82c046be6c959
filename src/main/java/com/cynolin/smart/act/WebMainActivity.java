/*
 * Hosts the main web screen in a WebView and links it to native Android features. Pages are
 * fetched by POSTing a form body that lists certain installed package names, and MyWebClient
 * intercepts every navigation to route login, streaming, market and other links to activities, or
 * to re-POST home and list pages. After each page loads, injected JavaScript echoes the page
 * markup through the console, and onConsoleMessage passes it to MyJavaScriptInterface to detect
 * error pages. One Handler runs both a once-per-second auto-reload countdown, started in onResume
 * and stopped in onPause, and the logout completion message. The options menu shows one of four
 * item groups, chosen from the current URL and the login cookies.
 */
package com.cynolin.smart.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cynolin.smart.R;
import com.cynolin.smart.common.SmartCholCommonInterface;
import com.cynolin.smart.net.LogOutWebClient;

import java.util.Iterator;
import java.util.List;

/**
 * Constants such as URL_SMARTCHOL_HOME, DIALOG_LOGOUT and MESSAGE_LOGOUT are used unqualified and
 * come through the implemented SmartCholCommonInterface.
 */
public class WebMainActivity extends Activity implements MenuItem.OnMenuItemClickListener, SmartCholCommonInterface {
    WebView mWeb;
    /**
     * Stays true until the first onPageFinished, which hides the progress_center spinner once;
     * later loads only show the horizontal bar.
     */
    boolean bFirstLoading = true;
    Menu mMenu;
    /**
     * Set to this in onCreate so the Handler and the reload Runnable can read the default
     * SharedPreferences.
     */
    Context context;

    int iReload = 600;    // countdown in seconds

    /**
     * Marks console messages that carry page markup; onPageFinished prepends it and
     * onConsoleMessage strips it, so both must use this same constant, and any other console
     * output gets the default handling.
     */
    private static final String HTML_OUT_PREFIX = "HTMLOUT:";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_web);

        context = this;
        // Must be created before CookieSyncManager.getInstance() is called in onResume and
        // onPageFinished.
        CookieSyncManager.createInstance(this);

        // Must be assigned before the chrome client and MyWebClient callbacks below can touch the
        // progress bar.
        mProgressHorizontal = (ProgressBar)findViewById(R.id.progress_horizontal);

        mWeb = (WebView)findViewById(R.id.web);
        mWeb.setVerticalScrollbarOverlay(true);
        mWeb.setWebViewClient(new MyWebClient());
        WebSettings set = mWeb.getSettings();
        set.setJavaScriptEnabled(true);
        set.setSavePassword(false);
        set.setSaveFormData(false);
        set.setBuiltInZoomControls(false);

        mWeb.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressHorizontal.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                if (message != null && message.startsWith(HTML_OUT_PREFIX)) {
                    // Returning true consumes the message, so the markup is not logged as ordinary
                    // console output.
                    new MyJavaScriptInterface().showHTML(message.substring(HTML_OUT_PREFIX.length()));
                    return true;
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // The first load is a POST of the home URL carrying the installed-app list.
        onGoHome();
    }

    @Override
    public void onBackPressed() {
        // On the list page, back returns home with a plain GET (loadUrl), not the POST used by
        // onGoHome; on any other page it asks the user to confirm exiting.
        if (mWeb.getUrl()!=null && mWeb.getUrl().equals(URL_SMARTCHOL_LIST)) {
            mWeb.loadUrl(URL_SMARTCHOL_HOME);
        } else {
            showDialog(DIALOG_SMARTCHOL_FINISH);
        }
    }

    void onGoHome () {
        // Stops an in-flight load so it cannot finish on top of the new POST.
        mWeb.stopLoading();
        String postData = getApplicationNames();
        mWeb.postUrl(URL_SMARTCHOL_HOME, postData.getBytes());
    }

    void onReload () {
        // If the error view is showing, it clears the stale content and swaps vMain back in before
        // the current URL is posted again.
        if (findViewById(R.id.txtErr).getVisibility()==View.VISIBLE) {
            mWeb.clearView();
            findViewById(R.id.txtErr).setVisibility(View.GONE);
            findViewById(R.id.vMain).setVisibility(View.VISIBLE);

        }
        mWeb.stopLoading();
        String postData = getApplicationNames();
        // Re-POSTs the current URL with a fresh app list instead of calling reload(), so the
        // server always receives the form body.
        mWeb.postUrl(mWeb.getUrl(), postData.getBytes());
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOGOUT:    // 로그아웃시에 패스워드를 지운다. 그래서 Login을 누르면 id/passwd창이 나온다.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WebMainActivity.this.context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("passwd", "");
                    editor.commit();

                    // removeDialog discards the cached progress dialog, so onCreateDialog builds a
                    // new one the next time logout is chosen.
                    removeDialog(DIALOG_LOGOUT);
                    onReload();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();

        // reload_time is stored as a string in minutes; multiplying by 60 gives one-second ticks,
        // so the default "10" gives 600 and "0" gives 0, which turns auto-reload off.
        iReload = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("reload_time", "10")) * 60;

        if (iReload==0) {
            mHandler.removeCallbacks(rReload);
        } else {
            mHandler.postDelayed(rReload, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();

        // Stops the countdown while paused; onResume restarts it from the full preference value
        // rather than from the remaining count.
        mHandler.removeCallbacks(rReload);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes all cookies, so the login cookies that onPrepareOptionsMenu checks do not
        // outlive this activity.
        cookieManager.removeAllCookie();
    }

    Runnable rReload = new Runnable() {

        @Override
        public void run() {
            // Each tick takes one second off; when the count hits zero, the current page is
            // re-posted and the counter is reset from the preference. For example, reload_time "1"
            // gives 60 ticks, so a reload comes after about a minute.
            iReload--;
            // Drops any queued copy of this Runnable before it posts itself again.
            mHandler.removeCallbacks(this);
            if (iReload==0) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WebMainActivity.this.context);
                iReload = Integer.parseInt(prefs.getString("reload_time", "10")) * 60;

                mHandler.postDelayed(this, 1000);
                onReload();
            }

            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String url = URL_SMARTCHOL_HOME;
        if (mWeb!=null && mWeb.getUrl()!=null) {
            url = mWeb.getUrl();
        }

        boolean bLogin = false;
        CookieManager cookieManager = CookieManager.getInstance();
        String strCookie = cookieManager.getCookie(url);
        // Counts as logged in only when the cookie string for the current URL contains all four
        // names; the test is a plain substring match.
        if (strCookie!=null && strCookie.contains("username") && strCookie.contains("ssid") && strCookie.contains("sskey") && strCookie.contains("svckey")) {
            bLogin = true;
        }

        int iVisible = 1;

        // All groups are hidden, then exactly one is shown: home and logged out is 1, home and
        // logged in is 2, another page and logged out is 3, another page and logged in is 4. For
        // example, a logged-in user on a list page gets group 4, which adds the home item.
        menu.setGroupVisible(1, false);
        menu.setGroupVisible(2, false);
        menu.setGroupVisible(3, false);
        menu.setGroupVisible(4, false);

        if (url.equals(URL_SMARTCHOL_HOME)) {
            if (bLogin) {   // login before
                iVisible = 2;
            } else {
                iVisible = 1;
            }
        } else {
            if (bLogin) {   // login before
                iVisible = 4;
            } else {
                iVisible = 3;
            }
        }

        menu.setGroupVisible(iVisible, true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are shared across groups, so onMenuItemClick switches on the id alone: 1 home,
        // 2 reload, 3 login or logout, 4 settings, 5 exit.
        menu.add(1, 2, 0, "새로고침").setOnMenuItemClickListener(this);
        menu.add(1, 3, 0, "로그인").setOnMenuItemClickListener(this);
        menu.add(1, 4, 0, "설정").setOnMenuItemClickListener(this);
        menu.add(1, 5, 0, "종료").setOnMenuItemClickListener(this);

        menu.add(2, 2, 0, "새로고침").setOnMenuItemClickListener(this);
        menu.add(2, 3, 0, "로그아웃").setOnMenuItemClickListener(this);
        menu.add(2, 4, 0, "설정").setOnMenuItemClickListener(this);
        menu.add(2, 5, 0, "종료").setOnMenuItemClickListener(this);

        menu.add(3, 1, 0, "홈으로가기").setOnMenuItemClickListener(this);
        menu.add(3, 2, 0, "새로고침").setOnMenuItemClickListener(this);
        menu.add(3, 3, 0, "로그인").setOnMenuItemClickListener(this);
        menu.add(3, 4, 0, "설정").setOnMenuItemClickListener(this);
        menu.add(3, 5, 0, "종료").setOnMenuItemClickListener(this);

        menu.add(4, 1, 0, "홈으로가기").setOnMenuItemClickListener(this);
        menu.add(4, 2, 0, "새로고침").setOnMenuItemClickListener(this);
        menu.add(4, 3, 0, "로그아웃").setOnMenuItemClickListener(this);
        menu.add(4, 4, 0, "설정").setOnMenuItemClickListener(this);
        menu.add(4, 5, 0, "종료").setOnMenuItemClickListener(this);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                onGoHome();
                break;
            case 2:
                onReload();
                break;
            case 3:
                mWeb.stopLoading();
                // Id 3 means either login or logout depending on the group, so the title text
                // decides, and it must match the strings added in onCreateOptionsMenu.
                if (item.getTitle().equals("로그인")) {
                    Intent intent = new Intent(this, LoginActivityWebViewNew.class);
                    startActivityForResult(intent, 1);

                } else {
                    // Logout runs in a separate off-screen WebView that loads the logout URL
                    // followed by the stored id. LogOutWebClient is given mHandler, whose
                    // MESSAGE_LOGOUT case clears the password, removes this progress dialog and
                    // reloads.
                    showDialog(DIALOG_LOGOUT);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    String strId = prefs.getString("id", "");
                    WebView web = new WebView(this);
                    web.setWebViewClient(new LogOutWebClient(mHandler));
                    WebSettings set = web.getSettings();
                    set.setJavaScriptEnabled(true);
                    web.loadUrl(URL_SMARTCHOL_LOGOUT + strId);
                }

                break;
            case 4:
                Intent intent = new Intent(this, MyPreferenceActivity.class);
                // Every child activity uses request code 1, and onActivityResult reloads on
                // RESULT_OK without checking the code.
                startActivityForResult(intent, 1);
                break;
            case 5:
                showDialog(DIALOG_SMARTCHOL_FINISH);
                break;
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;

        switch (id) {
            case DIALOG_SMARTCHOL_FINISH:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_finish_title)
                        .setMessage(R.string.dialog_finish_message)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null);
                dialog = builder.create();

                break;
            case DIALOG_LOGOUT:
                // Not cancelable, so it stays on screen until the MESSAGE_LOGOUT case removes it.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setCancelable(false);
                progress.setMessage("로드 중");
                break;
        }


        return dialog;
    }

    class MyJavaScriptInterface {
        public void showHTML(String html) {
            // Any "<%" in the markup is treated as an error page and swaps vMain for txtErr;
            // otherwise the view is left as it is.
            if (html.contains("<%")) {  // error
                findViewById(R.id.txtErr).setVisibility(View.VISIBLE);
                findViewById(R.id.vMain).setVisibility(View.GONE);
            }
        }
    }

    class MyWebClient extends WebViewClient {    // 다른 App 호출 등

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every intercepted navigation first hides a showing error view, so the next page can
            // be seen.
            if (findViewById(R.id.txtErr).getVisibility()==View.VISIBLE) {
                mWeb.clearView();
                findViewById(R.id.txtErr).setVisibility(View.GONE);
                findViewById(R.id.vMain).setVisibility(View.VISIBLE);

            }
            // Every branch returns true, so the WebView never follows a link by itself; each case
            // either starts an activity or posts explicitly.
            if (url.startsWith(URL_SMARTCHOL_LOGIN)) {
                // 로그인
                Intent intent = new Intent(WebMainActivity.this, LoginActivityWebViewNew.class);
                startActivityForResult(intent, 1);
                return true;
            } else if(url.startsWith("rtsp")){
                // 스트리밍
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( url ));
                try {
                    // When no installed app handles the rtsp link, the exception is swallowed and
                    // the tap does nothing.
                    startActivity( myIntent );
                } catch (ActivityNotFoundException e) {
                    // 재생할 플레이어가 없다.
                }
                return true;
            } else if(url.startsWith("market")){
                // 다른 App 직접 실행
                String appPackageName = url.replace("market://details?id=", "");
                if (hasApplication(appPackageName)) {
                    Intent myIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);
                    // 이름 일부만 같은 앱이나 실행 화면이 없는 앱은 마켓으로 연다.
                    startActivity(myIntent != null ? myIntent : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                }
                return true;
            } else if (url.startsWith(URL_SMARTCHOL_HOME) || url.contains(URL_SMARTCHOL_LIST)) {   // 설치된 App 목록을 붙여서 다시 POST
                String postData = getApplicationNames();
                // Re-posted so the server receives the installed-app list on every home or list
                // navigation.
                view.postUrl(url, postData.getBytes());
                return true;
            } else {
                Intent intent = new Intent(WebMainActivity.this, WebViewerActivity.class);
                intent.putExtra("url", url);
                // Mail URLs get a "mail" extra set to true for WebViewerActivity.
                if (url.startsWith(URL_SMARTCHOL_MAIL)) {
                    intent.putExtra("mail", true);
                }
                startActivityForResult(intent, 1);
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressHorizontal.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CookieSyncManager.getInstance().sync();     // 로그인 쿠키값을 저장한다!
            mProgressHorizontal.setVisibility(View.INVISIBLE);
            if (bFirstLoading) {
                bFirstLoading = false;
                findViewById(R.id.progress_center).setVisibility(View.GONE);
            }
            // Injects JavaScript that logs the prefix plus the html element's innerHTML wrapped in
            // head tags; onConsoleMessage picks it up and passes it to showHTML. This runs after
            // every finished page, error pages included.
            view.loadUrl("javascript:console.log('" + HTML_OUT_PREFIX + "<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error view replaces vMain until onReload or the next intercepted navigation
            // swaps them back.
            findViewById(R.id.txtErr).setVisibility(View.VISIBLE);
            findViewById(R.id.vMain).setVisibility(View.GONE);

            Toast.makeText(WebMainActivity.this, "로딩오류 " + description, Toast.LENGTH_SHORT).show();
        }
    }

    ProgressBar mProgressHorizontal;

    String getApplicationNames () {
        List<ApplicationInfo> appList;
        PackageManager pm = getPackageManager();
        appList = pm.getInstalledApplications(0);
        Iterator<ApplicationInfo> i = appList.iterator();
        ApplicationInfo app;
        // Starts with both keys empty and fills each one from an installed package whose name
        // contains the matching text. For example, with only com.cynolin.addr installed, the
        // result is "app1=com.cynolin.addr&app2=", which is used as the POST body.
        String names = "app1=&app2=";
        while (i.hasNext()) {
            app = i.next();
            if (app.packageName.contains("com.cynolin.addr")) {
                names = names.replace("app1=", "app1=" + app.packageName);
            } else if (app.packageName.contains("com.cynolin.moviepot")) {
                names = names.replace("app2=", "app2=" + app.packageName);                
            }
        }
        return names;
    }

    /**
     * Scans every installed application and returns true at the first package name that contains
     * the given text, so "com.a" also matches "com.a.b".
     */
    boolean hasApplication (String packageName) {
        boolean ret = false;
        List<ApplicationInfo> appList;
        PackageManager pm = getPackageManager();
        appList = pm.getInstalledApplications(0);
        Iterator<ApplicationInfo> i = appList.iterator();
        ApplicationInfo app;
        while (i.hasNext()) {
            app = i.next();
            if (app.packageName.contains(packageName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, such as after login or settings, reloads the current page.
        if (resultCode==RESULT_OK) {
            onReload();
        }

    }

}
