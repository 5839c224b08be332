/*
 * Try-again button of ActivateDialog type 6, the wrong-code notice; it reopens the manual code
 * entry dialog (type 1) so another code can be typed.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class TryAgainClickListener implements
		DialogInterface.OnClickListener {

	final ActivateFragment fragment;

	TryAgainClickListener(ActivateFragment.ActivateDialog ac, ActivateFragment fragment) {
		super();

		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.fragment.showActivateDialog(1);
	}

}
