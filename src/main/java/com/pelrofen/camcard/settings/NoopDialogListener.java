/*
 * A dialog button handler that does nothing when clicked; the activity argument is ignored.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener
{
    NoopDialogListener(AccountBoxActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }

}
