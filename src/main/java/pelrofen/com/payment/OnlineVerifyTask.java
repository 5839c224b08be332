/*
 * Checks a purchase online on a worker thread for PayMainActivity, leaving all UI work to the
 * activity's PayMainHandler. It sends 5 to show the spinner, then queries PaymentManager. An empty
 * reply, the other-error or no-trade strings, or a failed verify all send 3. Timeout sends 10 and
 * no network sends 11. A reply that passes PaymentManager.verify sends 1.
 */
package pelrofen.com.payment;

import android.text.TextUtils;

class OnlineVerifyTask implements Runnable {

	final PayMainActivity activity;

	OnlineVerifyTask(PayMainActivity activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void run() {
		PaymentManager.logDebug(PayMainActivity.TAG, "do online verify");
		this.activity.handler
				.sendEmptyMessage(5);
		String respString = PaymentManager.queryProperty(PayMainActivity.deviceId,
				PaymentManager.productId, 10000, 5000);
		PaymentManager.logDebug(PayMainActivity.TAG, "response=" + respString);

		// Tested first, so a null or empty reply never reaches verify.
		if (TextUtils.isEmpty(respString)) {
			this.activity.handler
					.sendEmptyMessage(3);
		} else if (PaymentManager.timeOutMessage.equals(respString)) {
			this.activity.handler
					.sendEmptyMessage(10);
		} else if (PaymentManager.noNetMessage.equals(respString)) {
			this.activity.handler
					.sendEmptyMessage(11);
		} else if (PaymentManager.otherMessage.equals(respString)) {
			this.activity.handler
					.sendEmptyMessage(3);
		} else if (PaymentManager.noTradeMessage.equals(respString)) {
			this.activity.handler
					.sendEmptyMessage(3);
		} else {
			// Any reply that is not one of the known status strings is treated as the code to
			// verify.
			boolean verify = PaymentManager.verify(PayMainActivity.deviceId, PaymentManager.productId,
					respString, this.activity);
			if (verify) {
				PaymentManager.logDebug(PayMainActivity.TAG, "activate success");
				this.activity.handler
						.sendEmptyMessage(1);
			} else {
				PaymentManager.logDebug(PayMainActivity.TAG, "activate failed");
				this.activity.handler
						.sendEmptyMessage(3);
			}
		}
	}

}
