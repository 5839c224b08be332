/*
 * Runs when an updated token is ready. It fills the caller's user-info object with login state,
 * token, user id and account from WebViewHelper.appCallback, nests it under "data" in the payload,
 * and posts a LoginResultTask to the UI thread to deliver it. Both JSON objects are changed in
 * place, so the caller's references see the new values.
 */
package com.pelrofen.webview;

import com.pelrofen.jsjson.CallWebData;
import com.pelrofen.jsjson.UpdateTokenListener;
import com.pelrofen.log.Logger;

import org.json.JSONObject;

import app.util.AppUtils;

class LoginTokenCallback implements UpdateTokenListener {
    final WebViewFragment fragment;
    final JSONObject userInfo;
    final JSONObject data;
    /**
     * Read by LoginResultTask to choose callWebAsync over callWeb.
     */
    final boolean runOnLogin;

    LoginTokenCallback(WebViewFragment fragment, JSONObject userInfo, JSONObject data, boolean runOnLogin) {
        this.fragment = fragment;
        this.userInfo = userInfo;
        this.data = data;
        this.runOnLogin = runOnLogin;
    }

    @Override
    public void onTokenReady(CallWebData callWebData) {
        Logger.warn("WebViewFragment", AppUtils.newBuilderWithObject("requestUpdateToken ", callWebData, "  ").append(Thread.currentThread()).toString());
        try {
            this.userInfo.put("is_login", "1");
            this.userInfo.put("token", WebViewHelper.appCallback.getToken());
            this.userInfo.put("user_id", WebViewHelper.appCallback.getUserId());
            this.userInfo.put("account", WebViewHelper.appCallback.getAccount());
            this.data.put("data", this.userInfo);
            // Delivery is skipped when the fragment has no activity or the activity is finishing,
            // since runOnUiThread needs a live activity.
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            fragment.getActivity().runOnUiThread(new LoginResultTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
