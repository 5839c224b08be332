/*
 * Drives the hint page's web view and its fail view from page events, keeping counters and flags
 * in fields of the host activity. An error records the next start and finish numbers as
 * thresholds, and later starts and finishes compare their running counts with them to decide which
 * view shows. The host's retry click resets both thresholds to -1. Mail, dial and SMS links go to
 * outside apps through a chooser, and every other link loads in the same web view.
 */
package com.pelrofen.camcard.privatemsg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class HintWebViewClient extends WebViewClient {
    HintWebViewClient(SendPrivateMessageHintActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    final SendPrivateMessageHintActivity hostActivity;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The web view only comes back when the finish count is past the error threshold and no
        // finish has come since the last start. If the first page fails before finishing,
        // finishCount is 0 so errorAtFinish becomes 1, and that page's own finish (count 1) leaves
        // the fail view up.
        hostActivity.finishCount++;
        if (hostActivity.finishCount > hostActivity.errorAtFinish) {
            if (!hostActivity.pageFinished) {
                hostActivity.failView.setVisibility(View.GONE);
                hostActivity.webView.setVisibility(View.VISIBLE);
            }
        }

        hostActivity.pageFinished = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        hostActivity.startCount++;
        // The first start after an error keeps the fail view showing; later starts only hide it
        // until the page finishes.
        if (hostActivity.startCount == hostActivity.errorAtStart) {
            hostActivity.webView.setVisibility(View.GONE);
            hostActivity.failView.setVisibility(View.VISIBLE);
        } else if (hostActivity.startCount > hostActivity.errorAtStart) {
            hostActivity.failView.setVisibility(View.INVISIBLE);
        }

        hostActivity.pageFinished = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hostActivity.errorAtStart = hostActivity.startCount + 1;
        hostActivity.errorAtFinish = hostActivity.finishCount + 1;

        hostActivity.webView.setVisibility(View.GONE);
        hostActivity.failView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Util.d("SendPrivateMessageHintActivity", "url-->" + url);
        // Each branch returns true, so the web view never follows these links itself.
        if (url.startsWith("mailto")) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            hostActivity.startActivity(Intent.createChooser(emailIntent, hostActivity.getString(R.string.whichApplication)));
            return true;
        } else if (url.startsWith("tel")) {
            Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            hostActivity.startActivity(Intent.createChooser(telIntent, hostActivity.getString(R.string.whichApplication)));
            return true;
        } else if (url.startsWith("sms")) {
            Intent smsIntent = null;
            // On API 19 and above the default SMS app, when one is set, is pinned as the intent's
            // package.
            if (Build.VERSION.SDK_INT >= 19) {
                String curSmsAppPkg = Telephony.Sms.getDefaultSmsPackage(hostActivity);
                smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                if (curSmsAppPkg != null) {
                    smsIntent.setPackage(curSmsAppPkg);
                }
            } else {
                smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            }
            hostActivity.startActivity(Intent.createChooser(smsIntent, hostActivity.getString(R.string.card_category_sendsms_padding_str)));
            return true;
        }
        view.loadUrl(url);
        return true;
    }

}
