/*
 * Background thread that asks the online service for this device's activation code, checks the
 * reply, and reports the outcome to the fragment's handler as a message code. All UI reactions are
 * left to that handler.
 */
package pelrofen.com.payment;

class ActivateThread extends Thread {
	final ActivateFragment fragment;

	ActivateThread(final ActivateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {

		// Code 5 is sent before the blocking query, so the handler can react while the network
		// call is still running.
		fragment.handler.sendEmptyMessage(5);

		{
			PaymentManager.logDebug("ActivateFragment", "do online activation");
			// request online server for activation code
			String response = PaymentManager.queryProperty(ActivateFragment.deviceId, PaymentManager.productId, 10000, 5000);
			PaymentManager.logDebug("ActivateFragment", "response=" + response);
			// Known failure replies are matched by equality first, so only other replies reach
			// verify. A timeout gives 4, no network gives 6, and the other and no-trade replies
			// both give 3.
			if (PaymentManager.timeOutMessage.equals(response)) {
				fragment.handler.sendEmptyMessage(4);
			} else if (PaymentManager.noNetMessage.equals(response)) {
				fragment.handler.sendEmptyMessage(6);
			} else if (PaymentManager.otherMessage.equals(response)) {
				fragment.handler.sendEmptyMessage(3);
			} else if (PaymentManager.noTradeMessage.equals(response)) {
				fragment.handler.sendEmptyMessage(3);
			} else if (PaymentManager.verify(ActivateFragment.deviceId, PaymentManager.productId, response,fragment.activity)) {
				PaymentManager.logDebug("ActivateFragment", "activate success");
				fragment.handler.sendEmptyMessage(2);
			} else {
				PaymentManager.logDebug("ActivateFragment", "activate failed");
				fragment.handler.sendEmptyMessage(3);

			}
		}

	}
}
