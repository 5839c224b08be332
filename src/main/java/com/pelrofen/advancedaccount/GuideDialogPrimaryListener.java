/*
 * Wraps a view click listener as the guide dialog's left-button listener type; the wrapped
 * listener is the only state it keeps.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

final class GuideDialogPrimaryListener implements AdvancedAccountDialog.LeftClickListener {
	final android.view.View.OnClickListener listener;
	
	GuideDialogPrimaryListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
