/*
 * Wraps a view click listener as the guide dialog's right-button listener type; the wrapped
 * listener is the only state it keeps.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

final class GuideDialogSecondaryListener implements AdvancedAccountDialog.RightClickListener {
	final android.view.View.OnClickListener listener;
	
	GuideDialogSecondaryListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
