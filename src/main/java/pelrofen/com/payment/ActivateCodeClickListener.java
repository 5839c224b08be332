/*
 * Handles the Activate button of the manual code dialog. It trims the typed code, stores it on the
 * owning fragment and hides the keyboard. It then checks the code with PaymentManager.verify
 * against the fragment's static device id and the product id. A pass opens ActivateDialog type 2
 * and a fail opens type 6.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;
import android.widget.EditText;

class ActivateCodeClickListener implements
		DialogInterface.OnClickListener {

	final ActivateFragment.ActivateDialog dialog;
	final EditText editText;
	final ActivateFragment fragment;

	ActivateCodeClickListener(ActivateFragment.ActivateDialog dialog, EditText editText,
			ActivateFragment fragment) {
		super();

		this.dialog = dialog;
		this.editText = editText;
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {

		String activeCode = this.editText.getText().toString().trim();

		// Stored before verifying, so the fragment holds the last attempt whether or not it
		// passes.
		this.fragment.activationCode = activeCode;

		PaymentManager.logDebug("ActivateFragment", "input ActiviateCode="
				+ activeCode);
		PaymentManager.showKeyboardHide(this.dialog.getActivity(), this.editText);

		boolean verify = PaymentManager.verify(ActivateFragment.deviceId,
				PaymentManager.productId, activeCode, this.dialog
						.getActivity());
		if (verify) {
			PaymentManager.logDebug("ActivateFragment", "activate success");
			this.fragment.showActivateDialog(2);
		} else {
			PaymentManager.logDebug("ActivateFragment", "activate failed");
			this.fragment.showActivateDialog(6);
			// The keyboard is hidden again after the failure dialog is shown, on top of the
			// earlier call.
			PaymentManager.showKeyboardHide(this.dialog.getActivity(), this.editText);
		}
	}

}
