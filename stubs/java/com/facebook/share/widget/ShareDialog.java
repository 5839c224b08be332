// Stand-in for the Facebook SDK's ShareDialog (the SDK and the Facebook app are not to be had): shares the
// link through Facebook's web share page in the browser; back in the app, RESULT_OK counts as shared.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 0xface;
    static final String SHARE_PAGE = "https://www.facebook.com/sharer/sharer.php";

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        // A callback manager of any other class is ignored here, where the SDK throws a
        // FacebookException.
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
                @Override
                public boolean onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onSuccess(new Sharer.Result());
                    } else {
                        callback.onCancel();
                    }
                    return true;
                }
            });
        }
    }

    public static void show(Activity activity, ShareLinkContent content) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, shareUri(content)), REQUEST_CODE);
    }

    static Uri shareUri(ShareLinkContent content) {
        Uri.Builder b = Uri.parse(SHARE_PAGE).buildUpon();
        if (content.getContentUrl() != null) {
            b.appendQueryParameter("u", content.getContentUrl().toString());
        }
        if (content.getContentDescription() != null) {
            b.appendQueryParameter("quote", content.getContentDescription());
        }
        return b.build();
    }
}
