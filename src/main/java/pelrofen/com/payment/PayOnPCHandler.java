/*
 * Each code becomes a change on the fragment. Success and failure close the progress dialog and
 * show the result dialog with the same code. Progress only shows its dialog. Timeout and no
 * network close the dialog and show a long toast instead.
 */
package pelrofen.com.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * Shows the outcome of PayOnPCVerifyTask: 5 progress, 1 success, 3 failure, 10 timeout, 11 no
 * network.
 */
class PayOnPCHandler extends Handler {

	final PayOnPCNativeFragment fragment;

	PayOnPCHandler(PayOnPCNativeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 1:
			fragment.dismissDialog();
			fragment.showDialog(1);
			break;
		case 3:
			fragment.dismissDialog();
			fragment.showDialog(3);
			break;
		case 5:
			fragment.showDialog(5);
			break;
		case 10:
			fragment.dismissDialog();
			Toast.makeText(fragment.activity, R.string.time_out, Toast.LENGTH_LONG).show();
			break;
		case 11:
			fragment.dismissDialog();
			Toast.makeText(fragment.activity, R.string.no_net, Toast.LENGTH_LONG).show();
			break;
		}
		// Codes with no case do nothing here, and every message still goes on to the Handler's own
		// dispatch, so posted callbacks and handleMessage still run.
		super.dispatchMessage(msg);
	}
}
