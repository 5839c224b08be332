/*
 * Dialog button listener that sets the owning listener's DateButton text to an empty string,
 * whichever button fired.
 */
package com.pelrofen.view;

import android.content.DialogInterface;

class ClearTextClickListener implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int whichButton)
    {
        owner.dateButton.setText("");
    }

    ClearTextClickListener(DateButtonClickListener datebuttonclicklistener)
    {
        super();
        owner = datebuttonclicklistener;
    }

    final DateButtonClickListener owner;
}
