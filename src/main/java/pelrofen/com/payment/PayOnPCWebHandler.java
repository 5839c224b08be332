/*
 * Turns activation message codes into changes on the web fragment. Code 5 shows dialog 5, and code
 * 1 dismisses the current dialog and shows dialog 1. Codes 3, 10 and 11 dismiss it and show a
 * failure, timeout or no-network toast.
 */
package pelrofen.com.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class PayOnPCWebHandler extends Handler {

	final PayOnPCWebFragment webFragment;

	PayOnPCWebHandler(PayOnPCWebFragment payOnPCWebFragment) {
		webFragment = payOnPCWebFragment;
	}

	/**
	 * Codes are handled here, before the base dispatch, so each one updates the fragment whatever
	 * callback the message carries.
	 */
	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 1: // 激活成功
			webFragment.dismissDialog();
			webFragment.showDialog(1);
			break;
		case 3: // 激活失败
			webFragment.dismissDialog();
			Toast.makeText(webFragment.activity, R.string.error_ac_code, Toast.LENGTH_LONG).show();
			break;
		case 5: // 正在激活
			webFragment.showDialog(5);
			break;

		case 10: // 超时
			webFragment.dismissDialog();
			Toast.makeText(webFragment.activity, R.string.time_out, Toast.LENGTH_LONG).show();
			break;
		case 11: // 无网络
			webFragment.dismissDialog();
			Toast.makeText(webFragment.activity, R.string.no_net, Toast.LENGTH_LONG).show();
			break;
		// Codes 12 and 13 only dismiss the dialog and show no toast.
		case 12:
			webFragment.dismissDialog();
			break;
		case 13:
			webFragment.dismissDialog();
			break;
		}
		// The base dispatch still runs afterward, so posted runnables and handleMessage keep
		// working.
		super.dispatchMessage(msg);
	}
}
