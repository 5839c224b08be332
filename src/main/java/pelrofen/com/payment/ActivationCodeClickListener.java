/*
 * Dialog button listener for manual activation: it reads the typed code, stores it on the
 * fragment, hides the keyboard, verifies the code for this device and product, and then shows
 * activation dialog 2 on success or 6 on failure.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;
import android.widget.EditText;

class ActivationCodeClickListener implements DialogInterface.OnClickListener {
	final ActivateFragment.ActivateDialog dialogFragment;
	final EditText codeInput;
	final ActivateFragment fragment;

	ActivationCodeClickListener(ActivateFragment.ActivateDialog dialogFragment, final EditText codeInput , final ActivateFragment fragment) {
		this.dialogFragment = dialogFragment;
		this.codeInput = codeInput;
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		String code = codeInput.getText().toString();
		// The code is stored before verification, so the fragment keeps it even when verification
		// fails.
		this.fragment.activationCode = code;
		PaymentManager.logDebug("ActivateFragment", "input ActiviateCode received");
		PaymentManager.showKeyboardHide(dialogFragment.getActivity(), codeInput);

		if (PaymentManager.verify(ActivateFragment.deviceId,PaymentManager.productId, code,dialogFragment.getActivity())) {
			PaymentManager.logDebug("ActivateFragment", "activate success");
			this.fragment.showActivateDialog(2);
		} else {
			PaymentManager.logDebug("ActivateFragment", "activate failed");
			this.fragment.showActivateDialog(6);

			PaymentManager.showKeyboardHide(dialogFragment.getActivity(), codeInput);
		}


	}

}
