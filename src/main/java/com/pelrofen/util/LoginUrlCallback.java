/*
 * Receives a login token and opens a web page in WebViewActivity. The page address carries the
 * token, the current account's uid and the language code, and its host is chosen by
 * BcrApplication.getServerEnv().
 */
package com.pelrofen.util;

import android.app.Activity;

import app.util.AppUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.webview.WebViewActivity;

final class LoginUrlCallback implements Util.TokenCallback {
    final Activity activity;

    LoginUrlCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onToken(String token) {
        BcrApplication bcrapp = (BcrApplication) activity.getApplication();
        // Env 1 and env 2 each select their own host; any other value falls back to the third. The
        // three %s placeholders are filled below, in order, with the token, the uid and the
        // language.
        String url = AppUtils.buildStringTwo(new StringBuilder(), (BcrApplication.getServerEnv() == 1 ? "https://www.cardshare.example/mobile/merged"
                : (BcrApplication.getServerEnv() == 2 ? "https://rollback.cardshare.example/mobile/merged"
                : "https://www.cardshare-global.example/mobile/merged")), "?token=%s&user_id=%s&l=%s");
        url = String.format(url, token,
                bcrapp.getCurrentAccount().getUid(), Util.getLanguageCode());
        WebViewActivity.startWithMoreMenu(activity, url, false);
    }
}
