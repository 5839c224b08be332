/*
 * Dialog button handler whose only action is to close its dialog.
 */
package com.pelrofen.share;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
