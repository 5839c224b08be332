/*
 * Handles third-party login callbacks for a LoginFragment. onBindResult copies the bind result
 * into fragment and static LoginHelper fields and installs the token and user id in TianShuAPI's
 * user info. It then refreshes the token and caches the result by provider. startThirdPartyLogin
 * counts local cards, then groups. It asks first when data exists and the current account has no
 * uid; otherwise it runs ThirdPartyLoginTask at once, reporting to accountListener.
 */
package com.pelrofen.camcard.login;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.ThirdPartyLoginTask;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BindThirdResult;
import com.pelrofen.tianshu.exception.TianShuException;

class ThirdPartyLoginHandler implements com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginCallback {
    final LoginFragment fragment;

    ThirdPartyLoginHandler(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindResult(BindThirdResult bindThirdResult) {
        // Only the keyboard hiding goes through runOnUiThread; the rest of this method runs on the
        // calling thread.
        fragment.getActivity().runOnUiThread(new DismissProgressTask(this));
        com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginHelper.handleBindResult(fragment.getContext(), bindThirdResult);
        fragment.useEmailAccount = true;
        Boolean isFirstAccess = true;
        String account = null;
        // Status 1 takes bind_account as the account. Status 0 leaves it null, clears
        // shouldReplaceAccount and stores dumy_email. Any other value returns after only the steps
        // above.
        if (bindThirdResult.bind_status == 1) {
            account = bindThirdResult.bind_account;
        }
        else if (bindThirdResult.bind_status == 0) {
            fragment.shouldReplaceAccount = false;
            fragment.emailAccount = bindThirdResult.dumy_email;
        }
        else return;

        // Each auth_info field is copied only when present and non-empty, so a blank field keeps
        // the earlier LoginHelper value.
        if (bindThirdResult.auth_info != null && !TextUtils.isEmpty(bindThirdResult.auth_info.picture)) {
            LoginHelper.oauthHeadImage = bindThirdResult.auth_info.picture;
        }
        // An empty token keeps the previous pendingAccount, yet lastCheckTime is always
        // overwritten with token_expire.
        if (!TextUtils.isEmpty(bindThirdResult.token)) {
            LoginFragment.pendingAccount = bindThirdResult.token;
        }

        LoginFragment.lastCheckTime = bindThirdResult.token_expire;

        if (!TextUtils.isEmpty(bindThirdResult.third)) {
            String third = bindThirdResult.third;
        }
        if (bindThirdResult.auth_info != null && !TextUtils.isEmpty(bindThirdResult.auth_info.name)) {
            LoginHelper.oauthDisplayName = bindThirdResult.auth_info.name;
        }
        if (bindThirdResult.auth_info != null && !TextUtils.isEmpty(bindThirdResult.auth_info.first_name)) {
            LoginHelper.oauthFirstName = bindThirdResult.auth_info.first_name;
        }
        if (bindThirdResult.auth_info != null && !TextUtils.isEmpty(bindThirdResult.auth_info.last_name)) {
            LoginHelper.oauthLastName = bindThirdResult.auth_info.last_name;
        }
        if (!TextUtils.isEmpty(bindThirdResult.token_pwd)) {
            String tokenPassword = bindThirdResult.token_pwd;
        }
        if (bindThirdResult.is_first_access == 1) {
            isFirstAccess = true;
        }
        else if (bindThirdResult.is_first_access == 0) {
            isFirstAccess = false;
        }
        LoginFragment.oauthAccountMarker = String.valueOf(bindThirdResult.user_id);
        // After status 0 this flag is false, so only a status 1 result can set loginAccount from
        // bind_account.
        if (fragment.shouldReplaceAccount) {
            fragment.loginAccount = account;
        }
        // Token, expiry and user id are installed before refreshToken. A TianShuException from the
        // refresh is only printed, and the result is still cached.
        TianShuAPI.getUserInfo().setToken(LoginFragment.pendingAccount, LoginFragment.lastCheckTime);
        TianShuAPI.getUserInfo().setUserID(LoginFragment.oauthAccountMarker);
        try {
            TianShuAPI.refreshToken();
        } catch (TianShuException e) {
            e.printStackTrace();
        }
        com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache.cacheResult(bindThirdResult.third, bindThirdResult);
    }

    @Override
    public void startThirdPartyLogin(String accountName, String accountEmail, String accountHeadImage) {
        // The prompt stays null when a uid exists, and that later skips the dialog.
        String prompt = null;
        BcrApplication application = (BcrApplication) fragment.getContext().getApplicationContext();
        if (application.getCurrentAccount().getUid() == null) {
            prompt = fragment.getContext().getString(R.string.c_msg_login_firstly, accountName);
        }

        // Groups are counted only when there are no cards, so a count above 0 means either table
        // has rows. For example, 0 cards and 3 groups give 3. A null cursor leaves the count at 0.
        int count = 0;
        Cursor cursor = fragment.getContext().getContentResolver().query(
                ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[]{"count(_id)"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        if (count == 0) {
            cursor = fragment.getContext().getContentResolver().query(
                    ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[]{"count(_id)"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        // The dialog needs both local data and a prompt. OK starts the login through
        // ConfirmSyncListener, Cancel closes the loading dialog, and the method returns without
        // starting the task here.
        if (count > 0 && !TextUtils.isEmpty(prompt)) {
            new AlertDialog.Builder(fragment.getContext())
                    .setTitle(R.string.remind_title)
                    .setMessage(prompt)
                    .setPositiveButton(android.R.string.ok, new ConfirmSyncListener(this, accountName, accountHeadImage, accountEmail))
                    .setNegativeButton(android.R.string.cancel, new CancelProgressListener(this))
                    .show();
            return;
        }
        // With no local data, or a signed-in account, the task starts at once with name, head
        // image and email.
        ThirdPartyLoginTask task = new ThirdPartyLoginTask(fragment.getContext());
        task.setCallback(fragment.accountListener);
        task.execute(accountName, accountHeadImage, accountEmail);
    }

    @Override
    public void onCancelled(){

    }
}
