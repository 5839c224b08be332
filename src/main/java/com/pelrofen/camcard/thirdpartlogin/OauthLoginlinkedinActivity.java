/*
 * Shows the LinkedIn authorization page in a WebView with a progress dialog. LinkedinWebViewClient
 * dismisses the dialog when a page finishes. On the redirect, it returns the code to the caller as
 * the TOKEN extra with RESULT_OK.
 */
package com.pelrofen.camcard.thirdpartlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.pelrofen.BCRLite.R;

import ui.progress.ProgressDialog2;

public class OauthLoginlinkedinActivity extends Activity {

    /**
     * Package-private so LinkedinWebViewClient can load URLs, dismiss the dialog and set the
     * result.
     */
    WebView webView;
    Intent intent;
    ProgressDialog2 loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth_login_linkedin);
        webView = (WebView) findViewById(R.id.webview_oauth_login_linkedin);
        webView.requestFocus(View.FOCUS_DOWN);
        intent = getIntent();

        loadingDialog = ProgressDialog2.showProgressDialog(this, "",
                "\u52a0\u8f7d\u4e2d", true);
        webView.setWebViewClient(new LinkedinWebViewClient(this));
        Log.i("Authorize", "Loading Auth Url: " + "https://www.linkedin.com/oauth/v2/authorization?response_type=code&client_id=YOUR_LINKEDIN_CLIENT_ID&state=E3ZYKC1T6H2yP4z&redirect_uri=https://www.cardapp.example/oauth2/access?type=linkedin&scope=r_liteprofile%20r_emailaddress");

        // The state value in this URL must match the one LinkedinWebViewClient checks, or every
        // redirect is rejected.
        webView.loadUrl("https://www.linkedin.com/oauth/v2/authorization?response_type=code&client_id=YOUR_LINKEDIN_CLIENT_ID&state=E3ZYKC1T6H2yP4z&redirect_uri=https://www.cardapp.example/oauth2/access?type=linkedin&scope=r_liteprofile%20r_emailaddress");
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the activity.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }

}
