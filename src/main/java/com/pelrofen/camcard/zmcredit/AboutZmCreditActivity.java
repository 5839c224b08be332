/*
 * Shows the credit-service about page in a WebView, with a certify button that opens
 * ZmCreditCertifyActivity. On each resume the button is hidden if the cached authorization flag
 * for the current account is set, or if this page was opened from the certify screen. Otherwise,
 * when a network is available, AboutStatusTask queries the bind status in the background, writes
 * the status, score-valid flag and score to default SharedPreferences under account-suffixed keys,
 * and hides the button once the account is authorized.
 */
package com.pelrofen.camcard.zmcredit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CcActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.credit.ZmCreditManager;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindStatus;

public class AboutZmCreditActivity extends CcActivity implements OnClickListener {

    private Button certifyButton;
    private WebView webView;
    private static String zmCreditUrl = "http://about.example/16Wkn9";
    /**
     * When the launching intent sets this extra to true, as ZmCreditCertifyActivity's about link
     * does, onResume hides the certify button without querying.
     */
    public static String certifyExtraKey = "INTENT_FROM_CERTIFIY";
    private boolean fromCertify;
    /**
     * Held so onResume can tell whether a query is still running before it starts another.
     */
    private AboutStatusTask statusTask;

    /**
     * Runs the status query off the UI thread and caches a successful result for later resumes and
     * screens.
     */
    class AboutStatusTask extends AsyncTask<String, Void, ZmCreditBindStatus> {

        private SharedPreferences.Editor editor;

        public AboutStatusTask(Context context) {
            super();
            // The editor is taken on the UI thread in the constructor; doInBackground then uses it
            // from the worker thread.
            this.editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }

        @Override
        protected ZmCreditBindStatus doInBackground(String... arg0) {
            ZmCreditBindStatus status = ZmCreditManager.getInstance().queryBindStatus();
            if (status != null && status.isReturnOK()) {
                String account = ((BcrApplication) getApplication()).getAccountKey();
                // onResume reads the status back with "KEY_ZMXY_AUTH_STATUS" plus the account key
                // joined by +, so the key built here must match that form.
                editor.putBoolean(AppUtils.concatTwo("KEY_ZMXY_AUTH_STATUS", account), status.isAuthorized());
                editor.putBoolean(AppUtils.concatTwo("KEY_ZMXY_SCORE_VALID", account), status.isScore_valid());
                editor.putString(AppUtils.concatTwo("KEY_ZMXY_SCORE", account), status.getScore());
                editor.commit();
            } else {
                // A null response and a response that is not OK are both turned into null, so
                // onPostExecute leaves the button as it is.
                status = null;
            }
            return status;
        }

        @Override
        protected void onPostExecute(ZmCreditBindStatus status) {
            super.onPostExecute(status);
            // This path only ever hides the button; after a failed query it stays visible, as
            // onCreate set it.
            if (status != null && status.isAuthorized()) {
                certifyButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.btn_certify_zmxy) {
            Intent intent = new Intent(AboutZmCreditActivity.this, ZmCreditCertifyActivity.class);
            // Tells the certify screen it was opened from here, so it hides its own link back to
            // this page.
            intent.putExtra(ZmCreditCertifyActivity.fromAboutExtra, true);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_about_zmxy_credit);
        fromCertify = getIntent().getBooleanExtra(certifyExtraKey, false);
        webView = (WebView) findViewById(R.id.wv_about_zmxy);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");//设置字符集
        // A cached copy of the page is used when one exists, whether or not it has expired; the
        // network is used only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new AboutWebViewClient(this));
        webView.loadUrl(zmCreditUrl);
        certifyButton = (Button) findViewById(R.id.btn_certify_zmxy);
        certifyButton.setOnClickListener(this);
        certifyButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean authorized = pref.getBoolean(
                "KEY_ZMXY_AUTH_STATUS" + ((BcrApplication) getApplication()).getAccountKey(),
                false);
        // Either condition hides the button at once and skips the query. Without a network nothing
        // is queried and the button keeps its current visibility.
        if (authorized || fromCertify) {
            certifyButton.setVisibility(View.GONE);
        } else {
            if (Util.isNetworkAvailable(this)) {
                // A new task starts only when none exists or the previous one has finished, so
                // repeated resumes never run two queries at the same time.
                if (statusTask == null || statusTask.getStatus() == AsyncTask.Status.FINISHED) {
                    statusTask = new AboutStatusTask(this);
                    statusTask.execute();
                }
            }
        }
    }
}
