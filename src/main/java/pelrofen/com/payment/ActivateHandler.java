/*
 * Turns status codes from OnlineActivateThread into UI changes on the fragment. 5 shows the
 * spinner and 2 swaps it for the success dialog. 3, 4 and 6 toast a message and close the dialog,
 * and 7 only closes it.
 */
package pelrofen.com.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class ActivateHandler extends Handler {

	final ActivateFragment fragment;

	ActivateHandler(ActivateFragment fragment) {
		super();

		this.fragment = fragment;
	}

	@Override
	public void dispatchMessage(Message msg) {

		switch (msg.what) {

		case 2:
			// Dismiss comes first: showActivateDialog overwrites activateDialog, so afterwards the
			// spinner could no longer be closed through it.
			fragment.dismissActivateDialog();
			fragment.showActivateDialog(2);
			break;

		case 3:
			Toast.makeText(fragment.activity, R.string.error_ac_code,
					Toast.LENGTH_LONG).show();
			fragment.dismissActivateDialog();
			break;

		case 4:
			Toast.makeText(fragment.activity, R.string.time_out,
					Toast.LENGTH_LONG).show();
			fragment.dismissActivateDialog();
			break;

		case 5:
			fragment.showActivateDialog(0);
			break;

		case 6:
			Toast.makeText(fragment.activity, R.string.no_net,
					Toast.LENGTH_LONG).show();
			fragment.dismissActivateDialog();
			break;

		case 7:
			fragment.dismissActivateDialog();
			break;
		}

	}
}
