/*
 * Checks the password typed in the unlock dialog. On a match, it dismisses the dialog, starts the
 * application's home activity and finishes the current one. Otherwise it shows an unlock_failed
 * toast. Either way, the password field is emptied and the check box cleared afterwards.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class UnlockDialogClickListener implements DialogInterface.OnClickListener {
    final OpenInterfaceActivity activity;
    final CheckBox box;

    UnlockDialogClickListener(OpenInterfaceActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Compares the encoded input with cardHolderPassword. A null encoding counts as a mismatch.
        String password = Util.encodePassword(this.activity.pwdBox.getText().toString(), true);
        if (password != null && password.equals(this.activity.cardHolderPassword)) {
            dialog.dismiss();
            Intent i = new Intent(this.activity,
                    ((BcrApplication) this.activity.getApplication())
                            .getHomeActivityClass());
            this.activity.startActivity(i);
            this.activity.finish();
        } else {
            Toast.makeText(this.activity, R.string.unlock_failed,
                    Toast.LENGTH_LONG).show();
        }
        // Runs after both branches, so the field is emptied after a success as well as after a
        // failure.
        this.activity.pwdBox.setText("");
        box.setChecked(false);
    }

}
