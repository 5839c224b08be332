package com.pelrofen.camcard.login;

import com.pelrofen.tianshu.TianShuAPI;

import org.json.JSONObject;

/**
 * Polls every 5 seconds, while the mail registration screen is shown, whether the mail was
 * confirmed (state 2 or more); then posts 24 (registration succeeded).
 */
class EmailStatePoller implements Runnable {
    private final VerifyFragment fragment;

    EmailStatePoller(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (fragment.resumed && fragment.isEmailRegister) {
            try {
                JSONObject json = TianShuAPI.queryEmailStates(new String[]{fragment.account}, null);
                JSONObject emails = json == null ? null : json.optJSONObject("emails");
                JSONObject state = emails == null ? null : emails.optJSONObject(fragment.account);
                if (state != null && state.optInt("state") >= 2) {
                    fragment.handler.sendEmptyMessage(24);
                    return;
                }
                Thread.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
