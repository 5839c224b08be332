/*
 * Runs the online activation check off the UI thread and reports every outcome to the fragment's
 * handler as a message code.
 */
package pelrofen.com.payment;

import android.text.TextUtils;

class ActivateRunnable implements Runnable {
	// execute in work thread
	final OnlinePCFragment payment;

	ActivateRunnable(OnlinePCFragment onlinepcfragment) {
		super();
		payment = onlinepcfragment;
	}

	@Override
	public void run() {
		// Code 5 makes the handler show the progress dialog before the blocking query.
		payment.handler.sendEmptyMessage(5);
		PaymentManager.logDebug("OnlinePCFragment", "activate online");
		
	        String s = PaymentManager.queryProperty(payment.deviceId, PaymentManager.productId, 10000, 5000);		PaymentManager.logDebug("OnlinePCFragment",
				(new StringBuilder()).append("response=").append(s).toString());
		// Empty, "other", "no trade" and rejected-verify replies all map to 3, the generic
		// failure. Timeout maps to 10, no network to 11, and success to 1.
		if (TextUtils.isEmpty(s)) {
			payment.handler.sendEmptyMessage(3);
		} else if (PaymentManager.timeOutMessage.equals(s)) {
			payment.handler.sendEmptyMessage(10);
		} else if (PaymentManager.noNetMessage.equals(s)) {
			payment.handler.sendEmptyMessage(11);
		} else if (PaymentManager.otherMessage.equals(s)) {
			payment.handler.sendEmptyMessage(3);
		} else if (PaymentManager.noTradeMessage.equals(s)) {
			payment.handler.sendEmptyMessage(3);
		} else if (PaymentManager.verify(payment.deviceId, PaymentManager.productId,
				s, payment.activity)) {
			payment.handler.sendEmptyMessage(1);
			PaymentManager.logDebug("OnlinePCFragment", "activate success");
		} else {
			payment.handler.sendEmptyMessage(3);
			PaymentManager.logDebug("OnlinePCFragment", "activate failed");
		}
	}
}
