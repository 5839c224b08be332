/*
 * Runnable that acts on an account lookup message on the UI thread. A non-empty message opens the
 * find-password screen with the fragment's login way, account and country code. A null or empty
 * message shows the not-registered toast.
 */
package com.pelrofen.camcard.login;

import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;

class ShowAccountNotFoundTask implements Runnable {
    final AccountCheckCallback parent;
    final String message;

    ShowAccountNotFoundTask(AccountCheckCallback parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(message)) {
            // 提示忘记密码
            ((LoginActivity) parent.fragment.getActivity()).showFindPasswordFragment(parent.fragment.loginWay, parent.account, parent.fragment.countryCode);
        } else {
            // 帐号未注册提示
            if (parent.fragment.loginWay == 1) {
                // This trace is sent only for login way 1, the mobile path.
                LogAgent.trace("CCMobileFindPwd_OS", "show_account_failed", null);
            }

            Util.showToast(parent.fragment.getActivity(), parent.fragment.getString(R.string.c_globat_email_not_reg), 1);
        }
    }
}
