// Stand-in for the QQ open SDK's Tencent client (the SDK and the QQ app are not to be had): every
// share answers the listener with an error, since no QQ client is there to take it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The code the listener gets: no QQ client. */
    static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        noClient(listener);
    }

    public void addToQQFavorites(Activity activity, Bundle params, IUiListener listener) {
        noClient(listener);
    }

    public void sendToMyComputer(Activity activity, Bundle params, IUiListener listener) {
        noClient(listener);
    }

    /** No QQ call is pending, so no result is QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void noClient(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }
}
