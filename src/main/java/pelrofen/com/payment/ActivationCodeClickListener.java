package pelrofen.com.payment;

import android.content.DialogInterface;
import android.widget.EditText;

class ActivationCodeClickListener implements DialogInterface.OnClickListener {
	final ActivateFragment.MyDialogFragment dialogFragment;
	final EditText codeInput;
	final ActivateFragment fragment;

	ActivationCodeClickListener(ActivateFragment.MyDialogFragment dialogFragment, final EditText codeInput , final ActivateFragment fragment) {
		this.dialogFragment = dialogFragment;
		this.codeInput = codeInput;
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		String code = codeInput.getText().toString();
		this.fragment.code = code;
		PaymentUtils.logDebug("ActivateFragment", "input ActiviateCode received");
		PaymentUtils.hideSoftInputDelayed(dialogFragment.getActivity(), codeInput);

		if (PaymentUtils.verifySerial(ActivateFragment.activationCode,PaymentUtils.productId, code,dialogFragment.getActivity())) {
			PaymentUtils.logDebug("ActivateFragment", "activate success");
			this.fragment.showDialog(2);
		} else {
			PaymentUtils.logDebug("ActivateFragment", "activate failed");
			this.fragment.showDialog(6);

			PaymentUtils.hideSoftInputDelayed(dialogFragment.getActivity(), codeInput);
		}


	}

}
