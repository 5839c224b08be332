/*
 * On a dialog button press, starts a RemoveSecretaryTask for the user_id of the activity's current
 * secretary, read at click time, so secretary must be non-null then.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class SecretaryDialogListener implements DialogInterface.OnClickListener {
    final SecretaryActivity activity;

    SecretaryDialogListener(SecretaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.new RemoveSecretaryTask(activity, activity.secretary.user_id).execute(new String[0]);
    }
}
