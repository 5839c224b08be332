/*
 * Watches the LinkedIn sign-in WebView for the redirect to the app's OAuth callback address and
 * checks its state and code. It hands the code back to OauthLoginlinkedinActivity as its result,
 * and every other address is loaded in the same WebView.
 */
package com.pelrofen.camcard.thirdpartlogin;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkedinWebViewClient extends WebViewClient {

    final OauthLoginlinkedinActivity activity;

    LinkedinWebViewClient(OauthLoginlinkedinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Skipped when the activity is finishing, since onDestroy dismisses a showing dialog then.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()
                && !activity.isFinishing())
            activity.loadingDialog.dismiss();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if(url.startsWith("https://www.cardapp.example/oauth2/access?type=linkedin")) {
            Log.i("Authorize","");
            Uri uri = Uri.parse(url);
            String state = uri.getQueryParameter("state");
            // The state must equal the one in the activity's authorization URL; on a mismatch or a
            // missing code the activity stays open.
            if(state==null || !state.equals("E3ZYKC1T6H2yP4z")){
                Log.e("Authorize","State token doesn't match");
                return true;
            }
            String authorizationToken = uri.getQueryParameter("code");
            if(authorizationToken == null){
                Log.i("Authorize","The user doesn't allow authorization.");
                return true;
            }
            Log.e("\u8ba4\u8bc1\uff01\uff01\uff01--------------", "\u6536\u5230\u4e86\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014Auth token \uff1a ");
            // The code goes back in the activity's own launch intent under the extra TOKEN.
            activity.intent.putExtra("TOKEN", authorizationToken);
            activity.setResult(Activity.RESULT_OK, activity.intent);
            activity.finish();
        } else {
            Log.i("Authorize", "Redirecting to: " + url);
            activity.webView.loadUrl(url);
        }
        return true;
    }
}
