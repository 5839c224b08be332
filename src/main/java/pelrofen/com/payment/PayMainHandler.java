/*
 * Turns OnlineVerifyTask's codes into managed dialog changes on PayMainActivity. 5 shows the
 * spinner, 1 and 3 replace it with the success or failure dialog, and 12 and 13 only close it. 10
 * and 11 close it, toast a timeout or no-network message, then open activation instead. Each
 * branch that dismisses is wrapped in try/catch, since dismissDialog throws if dialog 5 was never
 * shown.
 */
package pelrofen.com.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class PayMainHandler extends Handler {

	final PayMainActivity activity;

	PayMainHandler(PayMainActivity activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {

		switch (msg.what) {
		case 5: {
			this.activity.showDialog(5);
		}
			break;
		case 1:
			try {
				this.activity
						.dismissDialog(5);
				this.activity.showDialog(1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			break;
		case 3:
			try {

				this.activity
						.dismissDialog(5);
				this.activity.showDialog(3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 12:
		case 13:
			try {
				this.activity
						.dismissDialog(5);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 10:
			try {
				this.activity
						.dismissDialog(5);
				Toast.makeText(this.activity, R.string.time_out,
						Toast.LENGTH_LONG).show();
				this.activity.goToActivate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 11:
			try {
				this.activity
						.dismissDialog(5);
				Toast.makeText(this.activity, R.string.no_net,
						Toast.LENGTH_LONG).show();
				this.activity.goToActivate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
