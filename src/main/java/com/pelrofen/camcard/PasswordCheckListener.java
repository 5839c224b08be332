/*
 * Handles the OK button of the open password dialog by encoding the typed text and comparing it
 * with the stored card holder password. On a match it opens the main activity and finishes this
 * one; otherwise it shows an unlock-failed toast.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * ok 按钮 判断密码正确打开APP 否则提示密码错误
 */
class PasswordCheckListener implements DialogInterface.OnClickListener {

    final OpenInterfaceActivity activity;
    final CheckBox box;

    PasswordCheckListener(OpenInterfaceActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String s = activity.pwdBox.getText().toString();
        s = com.pelrofen.camcard.Util.encodePassword(s, true);
        // A null encoding counts as a mismatch.
        if (s != null && s.equals(activity.cardHolderPassword)) {
            dialog.dismiss();
            Intent it = new Intent(activity, ((BcrApplication) activity.getApplication()).getMainActivityClass());
            activity.startActivity(it);
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_LONG).show();
        }
        // Runs after both outcomes, so a failed try leaves an empty field and an unchecked box.
        activity.pwdBox.setText("");
        box.setChecked(false);
    }
}
