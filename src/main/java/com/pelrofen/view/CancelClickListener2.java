/*
 * Dialog button listener that cancels the dialog delivering the click, whichever button it was.
 */
package com.pelrofen.view;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener{
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	CancelClickListener2(DateButtonClickListener datebuttonclicklistener)
    {
		super();
    }
}
