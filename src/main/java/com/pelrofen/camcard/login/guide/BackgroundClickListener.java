package com.pelrofen.camcard.login.guide;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.login.LoginHelper;
import com.pelrofen.util.executor.AppExecutors;

/**
 * The guide's set-password sign-in: a password that passes the rules (the strength rule when the
 * screen shows it) registers the mail account in the background.
 */
class BackgroundClickListener implements View.OnClickListener {
    final GuideSetPasswordFragment fragment;

    BackgroundClickListener(GuideSetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String password = fragment.passwordInput.getEtInfo().getText().toString();
        if (!LoginHelper.validatePassword(fragment.getActivity(), password, fragment.pwdRuleEnabled)) {
            fragment.passwordInput.requestInputFocus();
            return;
        }
        if (!Util.isNetworkAvailable(fragment.getActivity())) {
            Toast.makeText(fragment.getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        fragment.progressDialog.show();
        fragment.new RegisterTask().executeOnExecutor(AppExecutors.getInstance(),
                new String[]{fragment.account, password, "", ""});
    }
}
