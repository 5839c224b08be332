/*
 * Hosts a WebView with JavaScript and script-opened windows enabled, handing page events to
 * LinkedInWebViewClient and focus changes to LinkedInFocusListener, both built with this activity.
 * onCreate starts LinkedInLoadTask on a background thread and then shows a cancelable spinner
 * dialog. The task and the handler are also built with this activity during field initialization.
 * Pressing Back while the dialog is up closes the dialog and the whole screen at once.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.ViewIds;

@SuppressWarnings("deprecation")
public class LinkedInLogin extends Activity {
    Logger logger = LoggerFactory.getLogger(LinkedInLogin.class.getSimpleName());
    ProgressDialog progressDialog;
    WebView webView;
    SharedPreferences prefs;

    LinkedInSearchHelper helper = new LinkedInSearchHelper();

    /**
     * Runs on the background thread named loading that onCreate starts, not on the UI thread.
     */
    private Runnable loadRunnable = new LinkedInLoadTask(LinkedInLogin.this);
    Handler handler = new LinkedInLoginHandler(LinkedInLogin.this);

    public final void showToast(String msg) {
        Toast.makeText(LinkedInLogin.this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.linkedin_login);

        webView = (WebView) findViewById(ViewIds.linkedin_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.getString("authToken", null);
        prefs.getString("authSecret", null);

        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setOnFocusChangeListener(new LinkedInFocusListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new LinkedInWebViewClient(this));

        // The work runs off the UI thread, so onCreate returns right after showing the dialog.
        Thread thread = new Thread(null, loadRunnable, "loading");
        thread.start();

        // loading dialog
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Dialog 1 is the only one built here; the platform calls this on the first
                // showDialog(1) and reuses the result afterwards, so progressDialog is normally
                // set once per activity.
                progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(StringIds.linkedin_loading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);

                return progressDialog;
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back ends the screen early only while the loading dialog is still shown;
                // otherwise the key takes the default path.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    this.finish();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
