/*
 * Handles third-party sign-in events for a GuideLoginFragment. It writes the bind outcome into the
 * fragment's fields, the fragment's static token fields and LoginHelper's oauth profile fields.
 * onAuthorized is where a login starts: it checks for local data while no account is signed in,
 * then runs ThirdPartyLoginTask with the fragment's socialLoginCallback, either directly or
 * through ConfirmBindListener.
 */
package com.pelrofen.camcard.login.guide;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.capture.ThirdPartyLoginTask;
import com.pelrofen.camcard.login.LoginHelper;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginHelper;
import com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginListener;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BindThirdResult;
import com.pelrofen.tianshu.exception.TianShuException;

import display.DisplayUtil;

final class ThirdPartyLoginCallback implements ThirdPartyLoginListener {
    final GuideLoginFragment fragment;

    public ThirdPartyLoginCallback(GuideLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindResult(BindThirdResult result) {
        fragment.getActivity().runOnUiThread(new HideKeyboardRunnable(this));
        ThirdPartyLoginHelper.handleBindResult(fragment.getContext(), result);
        String account = null;
        // bindSucceeded becomes true before the status is checked, so it stays true even for a
        // status this method then ignores.
        fragment.bindSucceeded = true;

        int status = result.bind_status;
        // Status 1 binds to an existing account, whose name becomes the fragment's account. Status
        // 0 means a dummy user, so the fragment stops using its own account and logs in with
        // dumy_email. Any other status stops here.
        if (status == 1) {
            account = result.bind_account;
        } else if (status == 0) {
            fragment.needsAccount = false;
            fragment.dummyEmail = result.dumy_email;
        } else {
            return;
        }

        // Profile fields are copied only when non-empty, so empty values keep the earlier ones.
        // The token works the same way, but tokenExpire is always overwritten.
        if (result.auth_info != null && !TextUtils.isEmpty(result.auth_info.picture)) {
            LoginHelper.oauthHeadImage = result.auth_info.picture;
        }

        if (!TextUtils.isEmpty(result.token)) {
            GuideLoginFragment.token = result.token;
        }

        GuideLoginFragment.tokenExpire = result.token_expire;
        if (result.auth_info != null && !TextUtils.isEmpty(result.auth_info.name)) {
            LoginHelper.oauthDisplayName = result.auth_info.name;
        }

        if (result.auth_info != null && !TextUtils.isEmpty(result.auth_info.first_name)) {
            LoginHelper.oauthFirstName = result.auth_info.first_name;
        }

        if (result.auth_info != null && !TextUtils.isEmpty(result.auth_info.last_name)) {
            LoginHelper.oauthLastName = result.auth_info.last_name;
        }

        GuideLoginFragment.setUserId(String.valueOf(result.user_id));
        // Once needsAccount is false for this fragment, nothing here restores it, so later bind
        // results no longer set the account.
        if (fragment.needsAccount) {
            fragment.account = account;
        }
        // The token and user id are installed in TianShuAPI before fetchUserInfo runs, and a
        // failure there is only logged.
        TianShuAPI.getUserInfo().setToken(GuideLoginFragment.token, GuideLoginFragment.tokenExpire);
        TianShuAPI.getUserInfo().setUserID(GuideLoginFragment.userId);

        try {
            TianShuAPI.fetchUserInfo(false, null, null);
        } catch (TianShuException e) {
            e.printStackTrace();
        }
        // The whole result is cached under its result.third value.
        ThirdLoginCache.cacheResult(result.third, result);
    }

    @Override
    public void onLoginFailed() {
        // The failure event always carries login type "google".
        LogAgent.trace("CCMobileVerifLogin_OS", "three_party_login_failed", LogAgent.json().add("login_type", "google").get());
        if (fragment.activityProgressDialog != null && fragment.activityProgressDialog.isShowing()) {
            fragment.activityProgressDialog.dismiss();
        }
        DisplayUtil.showToast(R.string.login_fail, false);
    }

    @Override
    public void onLoginCancelled() {

    }

    @Override
    public void onAuthorized(String account, String loginType, String extra) {
        String thirdPartyAsset = null;
        // A warning text exists only when the current account has no email, and it names the
        // third-party account.
        if (((BcrApplication) fragment.getContext().getApplicationContext()).getCurrentAccount().getEmail() == null) {
            thirdPartyAsset = fragment.getContext().getString(R.string.c_msg_login_firstly, account);
        }

        // Cards are counted first, and contacts only when no cards exist.
        Cursor c = fragment.getContext().getContentResolver().query(CardContract.Cards.CONTENT_URI, new String[] {"count(_id)"}, null, null, null);
        int count = 0;
        if (c != null) {
            if (c.moveToNext()) {
                count = c.getInt(0);
            }
            c.close();
        }

        if (count == 0) {
            c = fragment.getContext().getContentResolver().query(CardContract.Contacts.CONTENT_URI, new String[] {"count(_id)"}, null, null, null);
            if (c != null) {
                if (c.moveToNext()) {
                    count = c.getInt(0);
                }
                c.close();
            }
        }

        // The confirm dialog appears only when there is both local data and a warning. OK runs the
        // login through ConfirmBindListener, and Cancel dismisses loginProgressDialog through
        // CancelLoginListener. Otherwise the task starts at once.
        if (count > 0 && !TextUtils.isEmpty(thirdPartyAsset)) {
            new AlertDialog.Builder(fragment.getContext())
                    .setTitle(R.string.remind_title)
                    .setMessage(thirdPartyAsset)
                    .setPositiveButton(android.R.string.ok, new ConfirmBindListener(this, account, extra, loginType))
                    .setNegativeButton(android.R.string.cancel, new CancelLoginListener(this)).create().show();
        } else {
            ThirdPartyLoginTask task = new ThirdPartyLoginTask(fragment.getContext());
            task.setCallback(fragment.socialLoginCallback);
            task.execute(account, extra, loginType);
        }
    }
}
