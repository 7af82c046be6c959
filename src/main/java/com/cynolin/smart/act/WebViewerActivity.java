/*
 * Hosts a WebView for the address passed in the "url" intent extra, with a bottom bar for back,
 * forward, reload, opening the page externally and closing. MyWebClient intercepts every
 * navigation: login addresses start a separate login activity, login and logout pages set
 * RESULT_OK for the caller, rtsp links go to an outside player, and everything else loads in
 * place. onActivityResult closes the loop, either answering a pending file-upload callback or
 * reacting to the login activity's result. Downloads are handed to DownloadManager with the
 * WebView's cookies, and a receiver registered only between onResume and onPause shows a toast
 * when one completes.
 */
package com.cynolin.smart.act;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cynolin.smart.R;
import com.cynolin.smart.common.SmartCholCommonInterface;

import java.io.File;
import java.util.List;

/**
* 내부 웹브라우져
*/
public class WebViewerActivity extends Activity implements SmartCholCommonInterface {
    
    /**
     * The single WebView every handler works on; it is set in onCreate before any client or
     * listener is attached.
     */
    WebView mWeb;
    
    /** 홈페이지를 여는 첫 로딩인지 판단하는 변수 */
    boolean bFirstLoading = true;
    
    /** 
     * 메일화면을 여는 첫 로딩인지 판단하는 변수
     * 그 이후는 로그인 만 요청한다.
     * 
     * ( 첫화면부터 바로 메일 요청시 사용된다. )
     * */
    boolean bFirstMailLoading = false;
    
    /** 웹뷰가 열려야하는 url */
    String mUrl;
    
    /** 상단(=horizontal)의 Progress bar 관련 변수 */
    ProgressBar mProgressHorizontal;
    
    Context context;
    
    final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    
    
    /**
     * 파일 업로드(선택) 및 다운로드 관련 변수.
     */
    private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code for the upload chooser; it differs from the code 1 used to start the login
	 * activity, which is how onActivityResult tells the two results apart.
	 */
	private final static int FILECHOOSER_RESULTCODE=10;
	private DownloadManager downloadManager;
	/**
	 * Overwritten at every download start, so only the request for the latest download is kept
	 * here.
	 */
	private Request request;
	
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Activity functions
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.webviewer );
        
        context = this;
        
        /**
        * WebView내부에서 저장된 쿠키를 사용하기 위해 CookieSyncManager를 생성한다.
        */
        CookieSyncManager.createInstance( this );
        
        final Intent intent = new Intent( getIntent() );
        
        mProgressHorizontal = (ProgressBar)findViewById( R.id.progress_horizontal );
        mUrl = intent.getStringExtra( "url" );
        // When true, the first login result decides between loading the mail site and closing this
        // screen; see onActivityResult.
        bFirstMailLoading = intent.getBooleanExtra( "mail", false );
        
        
        /**
         * 화면 구성 요소
         */
        mWeb = (WebView) findViewById( R.id.web );
        
        /**
         * 화면 설정 요소
         */
        // 웹뷰 스크롤시 Scrollbar 표시
        mWeb.setVerticalScrollbarOverlay( true );
        
        // 웹 페이지가 열릴 때 WebViewerActivity에 열리도록 설정.
        mWeb.setWebViewClient( new MyWebClient() );
        
        WebSettings set = mWeb.getSettings();
        
        // 웹 페이지에서 javascript 사용을 허용한다.
        set.setJavaScriptEnabled( true );
        
        // 웹뷰에서 화면 줌 컨트롤를 제어할 수 있도록 한다.
        set.setBuiltInZoomControls( true );
        
        // 웹뷰 저장 암호를 사용 중지
        set.setSavePassword( false );
        
        // 웹뷰 폼 데이터 저장을 사용 중지
        set.setSaveFormData( false );
        
        // 플러그인(flash) 사용 가능하도록 설정
        set.setPluginState( WebSettings.PluginState.ON );
        
        /**
        * 상단의 progress bar 표시와 파일 선택 처리를 위해 추가
        */
        mWeb.setWebChromeClient( new WebChromeClient() {
            
            public void onProgressChanged( WebView view, int newProgress) {
               super.onProgressChanged( view, newProgress );
               
               // newProgress runs from 0 to 100 and drives the top bar, which onPageStarted shows
               // and onPageFinished hides.
               mProgressHorizontal.setProgress( newProgress );
            } 
            
            // Keeps the WebView's callback until onActivityResult answers it, then shows a chooser
            // over any openable content type with request code FILECHOOSER_RESULTCODE.
            public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
            	mUploadMessage = uploadMsg;
            	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            	i.addCategory(Intent.CATEGORY_OPENABLE);
            	i.setType( "*/*" );
            	WebViewerActivity.this.startActivityForResult(
            			Intent.createChooser( i, "파일 선택" ),
            			FILECHOOSER_RESULTCODE
            	);
            }
            
            
            // The two- and three-argument overloads ignore the accept type and capture hint and
            // fall through to the one-argument chooser, so every signature the WebView may call
            // behaves the same.
            public void openFileChooser( ValueCallback<Uri> uploadFile , String acceptType ) {
                openFileChooser( uploadFile );
            }
    
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                   openFileChooser( uploadMsg );
            }
        });
        
        
        /**
         * 다운로더 초기화 부분.
         */
        downloadManager = (DownloadManager) getSystemService( DOWNLOAD_SERVICE );
        mWeb.setDownloadListener( new DownloadListener() {
			@Override
			public void onDownloadStart( String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength ) {
				
				Uri uri = Uri.parse( url );
				String filename = "";
				String lastSegment = "";
				
				List<String> segments = uri.getPathSegments();
				int segmentsSize = segments.size();
				
				if( segmentsSize > 0 ) {
					lastSegment = segments.get( segmentsSize-1 );
				}
				
				//attachment;filename="50061370240853.JPG"
				if( contentDisposition != null && contentDisposition.toLowerCase().lastIndexOf( "filename=" ) >= 0 ) {
					// Takes everything after the last "filename=", cuts at the last semicolon and
					// strips one leading and one trailing quote; lowercasing is used only for the
					// search, so the name keeps its case. For example attachment;
					// filename="report.pdf"; size=10 gives "report.pdf"; size=10, then
					// "report.pdf", then report.pdf.
					filename = contentDisposition.substring( contentDisposition.toLowerCase().lastIndexOf( "filename=" ) + 9 );
					if( filename.lastIndexOf( ";" ) > 0 ) {
						filename = filename.substring( 0, filename.lastIndexOf(";") );
					}
					
					if( filename.startsWith( "\"" ) ) {
						filename = filename.substring( 1 );
					}
					
					if( filename.endsWith( "\"" ) ) {
						filename = filename.substring( 0 , filename.length()-1 );
					}
				} else {
					// Without a filename in Content-Disposition the last path segment names the
					// file, e.g. /files/2/b.zip gives b.zip.
					filename = lastSegment;
				}
				
				// 서버가 준 이름에서 경로는 떼어 내고 다운로드 폴더 안에 저장한다.
				filename = new File( filename ).getName();
				
				request = new Request( uri );

	            // The WebView's cookies for this URL are copied onto the request so the download
	            // is made with the same session as the page.
	            String strCookie = CookieManager.getInstance().getCookie( url );
	            request.addRequestHeader( "Cookie", strCookie );
	
	            // 다운로드 알림 표시 설정은 API 11 이상에서만 지원된다.
	            if (Build.VERSION.SDK_INT >= 11) {
	                request.setNotificationVisibility( Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED );
	            }
	
	            request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, filename );
	
	            // The public Downloads folder is created if needed before the request is queued;
	            // enqueue hands the transfer to the system service, which runs it outside this
	            // activity.
	            File folder = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS );
	
	            folder.mkdirs();
	            downloadManager.enqueue( request );
			}
        });
        
        mWeb.loadUrl( mUrl );
        
    }
    
    
    /**
     * Mirrors the WebView history onto the back and forward buttons; it is called at both start
     * and finish of each page load so the buttons follow redirects and new history entries.
     */
    void setGoBackIcon() {
        Button btnBack = (Button) findViewById( R.id.btnback );
        Button btnForward = (Button) findViewById( R.id.btnforward );
        if( mWeb.canGoBack() ) {
            btnBack.setEnabled( true );
        } else {
            btnBack.setEnabled( false );
        }
        
        if( mWeb.canGoForward() ) {
            btnForward.setEnabled( true );
        } else {
            btnForward.setEnabled( false );
        }
    }
    
    /**
     * 화면 하단 메뉴 버튼 클릭에 대한 처리
     * @param v
     */
    public void OnMenuClick( View v ) {
        // Dispatched by view id; ids not listed here are ignored.
        switch( v.getId() ) {
        case R.id.btnback:
            if( mWeb.canGoBack() ) {
                mWeb.goBack();
            }
            break;
            
        case R.id.btnforward:
            if( mWeb.canGoForward() ) {
                mWeb.goForward();
            }
            break;
        
        case R.id.btnreload:
            mWeb.reload();
            break;
            
        case R.id.btnlocal:
            // Opens the current page in another app through ACTION_VIEW, falling back to
            // URL_MINICHOL_HOME while no page has a URL yet.
            String url = URL_MINICHOL_HOME;
            
            if( mWeb != null && mWeb.getUrl() != null ) {
                url = mWeb.getUrl();
            }
            
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
            startActivity(intent);
            break;
            
        case R.id.btnstop:
            finish();
            break;
        }
    }
    
    /**
     * 화면을 이전으로 이동한다.
     */
    @Override
    public void onBackPressed() {
        // The system back key walks the WebView history first and only leaves the activity when
        // there is nothing to go back to.
        if( mWeb.canGoBack() ) {
            mWeb.goBack();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Activity가 pause 될 때 호출됩니다.
     */
    @Override
    protected void onPause() {
        // Stops cookie syncing and unregisters completeReceiver, pairing with onResume, which
        // registers it; the receiver is therefore live only while the activity is in the
        // foreground, and downloads finishing in the background show no toast.
        super.onPause();

        // 웹뷰 쿠키 동기화를 중지합니다.
        CookieSyncManager.getInstance().stopSync();
        
        // 다운로드 리시버 해제
        unregisterReceiver(completeReceiver);
    }
    
    /**
     * Activity가 resume 될 때 호출됩니다.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // 웹뷰 쿠키 동기화를 시작합니다.
        CookieSyncManager.getInstance().startSync();
        
        // 다운로드 리시버 설정
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(completeReceiver, completeFilter);
    }
    
    
    /**
     * 다운로드 완료시 알림을 표시하는 리시버
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			Toast.makeText(context, "다운로드가 완료되었습니다.",Toast.LENGTH_SHORT).show();
		}
    };
    
    
    /**
	 * 파일 선택 및 로그인 화면의 결과를 처리하는 콜백 메서드
	 */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
    	super.onActivityResult( requestCode, resultCode, intent );
    	
    	// Two kinds of result arrive here: FILECHOOSER_RESULTCODE from the upload chooser, and any
    	// other code, which covers the login activity started with code 1.
    	if( requestCode == FILECHOOSER_RESULTCODE )
        {
    		if( null == mUploadMessage ) {
    			return;
    		}    		
    		
    		Uri result = null;
    		
    		// A cancelled chooser or missing data still answers the callback, with null; the
    		// callback is then cleared so each upload request is answered exactly once.
    		if( null==intent || resultCode != RESULT_OK ) {
    			result = null;
    		} else {
    			result = intent.getData();
    		}
    		
    		mUploadMessage.onReceiveValue( result );
    		mUploadMessage = null; 
    	}
        else 
        {
	    // The mail flag applies to the first login result only: success loads URL_SMARTCHOL_MAIL
	    // and passes RESULT_OK on, anything else closes the viewer. Later successful logins just
	    // reload the current page.
	    if( bFirstMailLoading ) {
	        bFirstMailLoading = false;
	    
	        if( resultCode == RESULT_OK ) {
	            mWeb.loadUrl( URL_SMARTCHOL_MAIL );
	            setResult( RESULT_OK );
	        } else {
	            finish();
	        }
	    } else {
	        if( resultCode == RESULT_OK ) {
	            mWeb.reload();
	            setResult( RESULT_OK );
	        }
	    }
        }
        
    }
    

    
    /**
     * 로그인/로그아웃 및 rtsp 주소를 처리하는 WebClient
     */
    class MyWebClient extends WebViewClient {
        
        /**
         * Returning true at the end means the WebView never follows a link by itself; each branch
         * decides, and ordinary pages are loaded explicitly with view.loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
        	// 로그인
            if( url.startsWith( URL_SMARTCHOL_LOGIN ) || url.startsWith( URL_SMARTCHOL_LOGIN_MAIL ) ) {
                // 로그인을 Activity형태로 구성했기 때문에 이 형태로 사용해야 한다.
                final Intent intent = new Intent( WebViewerActivity.this, LoginActivityWebViewNew.class );
                // The login URL itself is not loaded; the login activity's outcome comes back
                // through onActivityResult.
                startActivityForResult( intent, 1 );
            } else if( url.startsWith( URL_CHOL_LOGOUT ) ) { // 로그아웃
                setResult( RESULT_OK );
                
                view.loadUrl( url );
            } else if( url.startsWith( "rtsp" ) ) {
				// 실시간 방송 url은 외부 플레이어로 연다.
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
				try {
					startActivity(intent);
				} catch( ActivityNotFoundException e ) {
					// 재생할 플레이어가 없다.
				}
			} else { 
            	// 일반 웹 페이지 이동은 현재 웹뷰에서 연다.
                view.loadUrl( url );
            }
            
            return true;
        }
        
        
        /**
         * 웹뷰에서 Page load가 시작되었을 때 호출된다.
         * 로그인/로그아웃 페이지이면 결과를 RESULT_OK로 설정하고,
         * 상단 progress bar를 보여준다.
         */
        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon ) {
        	
            // RESULT_OK is set here too because pages reached without shouldOverrideUrlLoading,
            // such as the address loaded at the end of onCreate, still pass through onPageStarted.
            if( url.startsWith( URL_SMARTCHOL_LOGIN ) || url.startsWith( URL_SMARTCHOL_LOGIN_MAIL ) ) { // 로그인 모듈 시작후.
            	
                setResult( RESULT_OK );
            }  else if( url.startsWith( URL_CHOL_LOGOUT ) ) { // 로그아웃 모듈 시작
                
                setResult( RESULT_OK );
            }
            
            super.onPageStarted( view, url, favicon );
            
            setGoBackIcon();
            mProgressHorizontal.setVisibility( View.VISIBLE );
        }
        
        /**
         * 웹뷰에서 page load 가 완료되었을 때 호출된다.
         */
        @Override
        public void onPageFinished( WebView view, String url ) {

            // Cookies are synced after every finished page so stored cookies catch up with what
            // the page just set, including those later copied onto download requests.
            super.onPageFinished( view, url );
            
            /*
             * 페이지 로딩 후에 CookieSyncManager를 이용해 쿠키 싱크를 맞춘다.
             */
            CookieSyncManager.getInstance().sync();
            
            mProgressHorizontal.setVisibility( View.INVISIBLE );
            
            // 첫 로딩 작업이라면.
            if( bFirstLoading ) {
                // The centre spinner is hidden once, after the first page finishes; later loads
                // only use the top bar.
                bFirstLoading = false;
                
                ProgressBar progressCenter = (ProgressBar)findViewById( R.id.progress_center );
                progressCenter.setVisibility( View.GONE );
            }
            
            setGoBackIcon();
        }
        
        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
            super.onReceivedError( view, errorCode, description, failingUrl );
            
            // Shows the WebView's error description in a toast; what the WebView displays for the
            // failed page is left to it.
            Toast.makeText( WebViewerActivity.this, "로딩오류 " + description, Toast.LENGTH_SHORT ).show();
        }
    }
    
}
