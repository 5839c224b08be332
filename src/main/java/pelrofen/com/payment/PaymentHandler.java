/*
 * Runs on the thread whose looper it was created on and turns ActivateRunnable's result codes into
 * UI. It shows or dismisses fragment dialogs and shows toasts for failure, timeout and no network.
 */
package pelrofen.com.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class PaymentHandler extends Handler {

	final OnlinePCFragment payment;

	PaymentHandler(OnlinePCFragment onlinepcfragment) {
		super();
		payment = onlinepcfragment;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		// activation code rejected
		case 3:
			payment.dismissDialog();
			Toast.makeText(payment.activity,
					R.string.error_ac_code, Toast.LENGTH_LONG).show();
			break;
		// activated
		case 1:
			payment.dismissDialog();
			payment.showDialog(1);
			break;
		// activation started
		case 5:
			payment.showDialog(5);
			break;
		case 11:
			payment.dismissDialog();
			Toast.makeText(payment.activity, R.string.no_net,
					Toast.LENGTH_LONG).show();
			break;
		case 10:
			payment.dismissDialog();
			Toast.makeText(payment.activity, R.string.time_out,
					Toast.LENGTH_LONG).show();
			break;
		// Codes 12 and 13 only close the current dialog.
		case 12:
		case 13:
			payment.dismissDialog();
			break;

		default:
			break;
		}
		// The normal Handler dispatch still runs after the switch.
		super.dispatchMessage(msg);
	}
}
