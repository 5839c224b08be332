/*
 * Dialog button listener that, when pressed, reopens the owning fragment's activation dialog with
 * id 1 so the user can try again.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class ActivateRetryClickListener implements DialogInterface.OnClickListener {
	final ActivateFragment fragment;

	ActivateRetryClickListener(ActivateFragment.ActivateDialog df, final ActivateFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		this.fragment.showActivateDialog(1);
	}

}
