/*
 * Cancel button of the purchase-failed dialog: it clears the activity's restoring flag so that
 * message 5 can show the dialog again.
 */
package com.pelrofen.camcard.findcompany;

import android.content.DialogInterface;

class PurchaseFailCancelListener implements DialogInterface.OnClickListener
{
	final PurchaseMessageHandler handler;
	
	PurchaseFailCancelListener(PurchaseMessageHandler handler){
		this.handler = handler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		handler.activity.restoring = false;
	}
}
