/*
 * Handles the submit tap on the set-password page. It validates the password, checks the network,
 * then starts the task that matches the fragment's verifyType on the shared AppExecutors executor.
 * Invalid input puts focus back on the field with the cursor at the end. Any exception is logged
 * rather than propagated out of the click.
 */
package com.pelrofen.camcard.login;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.executor.AppExecutors;

class SubmitClickListener implements View.OnClickListener {
    final SetPasswordFragment fragment;

    SubmitClickListener(SetPasswordFragment setPasswordFragmentArg) {
        fragment = setPasswordFragmentArg;
    }

    @Override
    public void onClick(View v) {
        try {
            // Validation checks the untrimmed text. Both reset tasks below receive it trimmed,
            // while email registration receives it as typed.
            if (LoginHelper.validatePassword(fragment.getActivity(), fragment.passwordEdit.getText().toString(), true)) {
                // When offline, the tap ends here with a short toast and starts no task.
                if (!Util.isNetworkAvailable(fragment.getActivity())) {
                    Toast.makeText(fragment.getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Type 18 runs email registration, 20 the phone task and 19 the email reset. Any
                // other value, such as 17, starts nothing.
                switch (fragment.verifyType) {
                    case 18:
                        LogAgent.action(fragment.pageLogTag, "click_login", null);
                        // The fragment.new form binds the inner task to this fragment. The two
                        // empty strings fill RegisterEmailTask's third and fourth parameters.
                        fragment.new RegisterEmailTask().executeOnExecutor(AppExecutors.getInstance(),
                                new String[]{fragment.account, fragment.passwordEdit.getText().toString(), "", ""});
                        break;
                    case 20:
                        LogAgent.action(fragment.pageLogTag, "click_confirm", null);
                        fragment.new PhoneResetPasswordTask().executeOnExecutor(AppExecutors.getInstance(),
                                new String[]{fragment.account, fragment.passwordEdit.getText().toString().trim()});
                        break;
                    case 19:
                        LogAgent.action(fragment.pageLogTag, "click_confirm", null);
                        fragment.new EmailResetPasswordTask().executeOnExecutor(AppExecutors.getInstance(),
                                new String[]{fragment.account, fragment.passwordEdit.getText().toString().trim()});
                        break;
                }
            } else {
                fragment.passwordEdit.requestFocus();
                fragment.passwordEdit.setSelection(fragment.passwordEdit.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.error(SetPasswordFragment.TAG, e.toString());
        }
    }
}
