/*
 * Sends every link the operation WebView tries to load to an app chooser built from an ACTION_VIEW
 * intent, started from the owning task's activity. Returning true stops the WebView from loading
 * the URL itself, and launch errors are only logged.
 */
package app.startpicture;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class UrlChooserClient extends WebViewClient {
    final ExpandUtil.OperationContentTask owner;
    UrlChooserClient(ExpandUtil.OperationContentTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Intent implicitCallable = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.owner.activity.startActivity(Intent.createChooser(implicitCallable,
                    this.owner.activity.getString(R.string.whichApplication)));
        } catch (Exception e) {
            Util.error(ExpandUtil.TAG, url, e);
        }
        return true;
    }
}
