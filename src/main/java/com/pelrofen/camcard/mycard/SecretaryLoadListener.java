/*
 * Dialog button listener that starts a new secretary task for the user id in the activity's
 * secretaryInfo, read when the button is clicked.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

final class SecretaryLoadListener implements DialogInterface.OnClickListener {
    final SecretaryActivity secretary;

    SecretaryLoadListener(SecretaryActivity this$0) {
        secretary = this$0;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        secretary.new SecretaryTask(secretary, secretary.secretaryInfo.user_id).execute(new String[0]);
    }
}
