/*
 * Save-code button of PayMainActivity's dialog 9. It sends a plain-text share intent with a fixed
 * subject string; the text is the product name, the ac_code label, a colon and the order id, with
 * no spaces added. With name "X", label "Code" and order "42" the text is "XCode:42". It then
 * finishes the activity.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.BCRLite.R;

class ShareCodeClickListener implements
		DialogInterface.OnClickListener {

	final PayMainActivity activity;

	ShareCodeClickListener(PayMainActivity activity) {
		super();

		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_SEND);

		String context = PaymentManager.productName
				+ this.activity.getString(R.string.ac_code) + ":"
				+ this.activity.orderId;
		intent.putExtra(Intent.EXTRA_SUBJECT, this.activity
				.getString(R.string.title_alipay_dealed));
		intent.putExtra(Intent.EXTRA_TEXT, context);
		intent.setType("text/plain");

		this.activity.startActivity(intent);
		this.activity.finish();
	}

}
