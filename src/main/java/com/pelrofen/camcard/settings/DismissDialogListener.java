/*
 * A dialog button handler that just dismisses its own dialog; the activity argument is not kept.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener
{
    DismissDialogListener(AccountBoxActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
