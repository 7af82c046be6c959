/*
 * Login screen that reads an ID and password and passes them to the inherited checkLogin, then
 * handles MESSAGE_LOGIN messages that arrive at mHandler. Pressing login disables the button and
 * shows a cancelable progress dialog. On success the credentials and both option flags are saved
 * and the activity finishes with RESULT_OK; on failure or network error the stored password is
 * cleared and the button is enabled again. The save-ID and auto-login toggles live in bSave and
 * bAuto, which are mirrored in the buttons' selected state and in preferences. Leaving the screen
 * cancels any login in progress, and cookie syncing runs only between onResume and onPause.
 */
package com.cynolin.smart.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cynolin.smart.R;
import com.cynolin.smart.net.CholLoginWebView;

public class LoginActivityWebViewNew extends CholLoginWebView implements View.OnClickListener
{
    Context context;
    /**
     * Whether the ID is remembered; the save-ID button toggles it and it is written to "save_id".
     */
    boolean bSave;
    boolean bAuto;
    Toast toast;
    ProgressDialog dialog;
    /**
     * The id of the dialog onCreateDialog built most recently, so the removal paths know which
     * dialog to remove.
     */
    int curDialog = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        setContentView(R.layout.main_login);

        // The CookieSyncManager instance must exist before onResume and onPause call
        // getInstance().
        CookieSyncManager.createInstance(this);
        
        // The handler is installed before any click listener is attached, so a login can only
        // start once something is ready to receive its result.
        setHandler();
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String strId = prefs.getString("id", "");
        bSave = prefs.getBoolean("save_id", false);
        // Auto-login defaults to on when the preference is absent, whereas save_id defaults to
        // off.
        bAuto = prefs.getBoolean("auto_login", true);

        // The ID is prefilled only when saving is on; the stored "id" itself is rewritten on every
        // successful login regardless.
        if (bSave)
        {
            EditText edtId = (EditText) findViewById(R.id.edtId);
            edtId.setText(strId);
        }
        
        Button btnSaveId = (Button) findViewById(R.id.cbSaveId);
        btnSaveId.setSelected(bSave);
        btnSaveId.setOnClickListener(this);

        Button btnAutoSave = (Button) findViewById(R.id.cbAutoSave);
        btnAutoSave.setSelected(bAuto);
        btnAutoSave.setOnClickListener(this);
        
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        ImageButton imgBtn = (ImageButton) findViewById(R.id.btnJoin);
        imgBtn.setOnClickListener(this);
        
    }

    void setHandler()
    {
        // Replaces the inherited mHandler so that login results are handled here.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                
                switch (msg.what)
                {
                    case MESSAGE_LOGIN: // 로그인 처리 완료
                    {
                        String strId;
                        String strPasswd;
                        EditText edtPasswd = (EditText) findViewById(R.id.edtPasswd);
                        // arg1 carries the outcome of the login attempt.
                        switch (msg.arg1)
                        {
                            case MESSAGE_LOGIN_SUCCESS: // 로그인 성공
                            {
                                EditText edtId = (EditText) findViewById(R.id.edtId);
                                
                                strId = edtId.getText().toString();
                                strPasswd = edtPasswd.getText().toString();
    
                                // Both the ID and the password are stored on every success,
                                // whatever bSave is; save_id only decides whether the ID is
                                // prefilled next time.
                                editor.putString("id", strId);
                                editor.putString("passwd", strPasswd);
                                editor.putBoolean("save_id", bSave);
                                editor.putBoolean("auto_login", bAuto);
                                editor.commit();
    
                                // Dialog removal is posted to the handler's queue rather than run
                                // inline, so it runs after this message has been handled.
                                post(mRemoveDialogRunnable);
    
                                setResult(RESULT_OK);
                                
                                // The login button is not re-enabled on this path because the
                                // activity closes.
                                finish();
                                
                                break;
                            }
                            
                            case MESSAGE_LOGIN_FAIL: // 로그인 실패
                            {
                                post(mRemoveDialogRunnable);
                                
                                // Clearing the stored password means MainActivity's auto-login,
                                // which needs a non-empty password, is skipped until the next
                                // successful login.
                                editor.putString("passwd", "");
                                editor.commit();
                                edtPasswd.setText("");
                                
                                showToast(context, "아이디 또는 비밀번호 오류입니다.", Toast.LENGTH_SHORT);
                                setEnableLogin();
                                
                                // The result is OK here too, even though the screen stays open for
                                // another try.
                                setResult(RESULT_OK);
                                break;
                            }
                            
                            // Unlike a failed login, a network error leaves the typed password in
                            // the field, but the stored password is still cleared.
                            case MESSAGE_NETWORK_ERROR: // 네트워크 오류
                            {
                                post(mRemoveDialogRunnable);
                                
                                showToast(context, "네트워크 연결 실패", Toast.LENGTH_SHORT);
                                editor.putString("passwd", "");
                                editor.commit();
                                setEnableLogin();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
        switch (v.getId())
        {
            case R.id.btnLogin:
            {
                String strId;
                String strPasswd;
                
                EditText edtId = (EditText) findViewById(R.id.edtId);
                EditText edtPasswd = (EditText) findViewById(R.id.edtPasswd);
                
                strId = edtId.getText().toString();
                strPasswd = edtPasswd.getText().toString();

                // Fields are checked in order, so an empty ID is reported first and the password
                // is checked only once an ID is present. Nothing is trimmed, so a value of only
                // spaces passes.
                if (strId.equals(""))
                {
                    showToast(this, "아이디를 입력해주세요.", Toast.LENGTH_SHORT);
                }
                else if (strPasswd.equals(""))
                {
                    showToast(this, "비밀번호를 입력해주세요.", Toast.LENGTH_SHORT);
                }
                else
                {
                    // The button stays disabled until the handler reports failure or a network
                    // error, the dialog is cancelled, or the activity pauses.
                    setDisableLogin();
                    showDialog(DIALOG_LOGIN);
                    checkLogin(strId, strPasswd);
                }
                break;
            }
            case R.id.cbSaveId:
            {
                // Memory, button state and preference are updated together so all three stay in
                // agreement.
                bSave = !bSave;
                v.setSelected(bSave);
                editor.putBoolean("save_id", bSave);
                editor.commit();
                break;
            }
            case R.id.cbAutoSave:
            {
                bAuto = !bAuto;
                v.setSelected(bAuto);
                editor.putBoolean("auto_login", bAuto);
                
                editor.commit();
                break;
            }
            case R.id.btnJoin:
            {
                // The join page opens in WebViewerActivity, which receives its address through the
                // "url" extra.
                Intent intent = new Intent(this, WebViewerActivity.class);
                intent.putExtra("url", URL_SMARTCHOL_JOIN);
                startActivity(intent);
                
                break;
            }
        }
    }

    void setDisableLogin()
    {
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setEnabled(false);
    }

    void setEnableLogin()
    {
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setEnabled(true);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialogResult;
        // curDialog is recorded before the switch, so ids handled by the superclass update it as
        // well.
        curDialog = id;
        switch (id)
        {
            case DIALOG_LOGIN:
            {
                dialog = new ProgressDialog(this);
                // Because the dialog is cancelable, the back key cancels the pending login through
                // cancelLogin and re-enables the button.
                dialog.setCancelable(true);
                dialog.setMessage("로그인 처리 중 ...");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        cancelLogin();
                        dialog.dismiss();
                        setEnableLogin();
                    }
                });
                dialogResult = dialog;
                break;
            }
            
            default:
            {
                dialogResult = super.onCreateDialog(id);
                break;
            }
        }
        return dialogResult;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancelling on pause stops a login from completing in the background; the dialog is
        // removed and the button re-enabled so the form is usable again on return.
        cancelLogin();
        removeDialog(curDialog);
        setEnableLogin();

        CookieSyncManager.getInstance().stopSync();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }
    
    void showToast(Context context, CharSequence text, int duration)
    {
        // The previous toast is cancelled so that quick successive messages replace each other
        // instead of queueing.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Wrapped in a Runnable so that handler messages can post dialog removal instead of running it
     * inline.
     */
    private Runnable mRemoveDialogRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            removeDialog(curDialog);
        }
    };
    
}
