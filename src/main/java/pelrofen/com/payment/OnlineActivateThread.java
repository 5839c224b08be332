/*
 * Background worker for online activation. It raises the spinner through the fragment's handler,
 * queries PaymentManager for this device and product, and maps the reply to a handler code. The
 * timeout string gives 4 and no network gives 6. The other-error and no-trade strings give 3. Any
 * other reply is taken as a code and verified, sending 2 on success and 3 on failure.
 */
package pelrofen.com.payment;

class OnlineActivateThread extends Thread {

	final ActivateFragment fragment;

	OnlineActivateThread(ActivateFragment fragment) {
		super();

		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Sent before the blocking query so the spinner is up while it runs.
		fragment.handler.sendEmptyMessage(5);

		PaymentManager.logDebug("ActivateFragment", "do online activation");
		String respString = PaymentManager.queryProperty(
				ActivateFragment.deviceId, PaymentManager.productId, 10000,
				5000);
		PaymentManager.logDebug("ActivateFragment", "response=" + respString);

		if (PaymentManager.timeOutMessage.equals(respString)) {
			fragment.handler.sendEmptyMessage(4);
		} else if (PaymentManager.noNetMessage.equals(respString)) {
			fragment.handler.sendEmptyMessage(6);
		} else if (PaymentManager.otherMessage.equals(respString)) {
			fragment.handler.sendEmptyMessage(3);
		} else if (PaymentManager.noTradeMessage.equals(respString)) {
			fragment.handler.sendEmptyMessage(3);
		} else {
			boolean verify = PaymentManager.verify(ActivateFragment.deviceId,
					PaymentManager.productId, respString, fragment.activity);

			if (verify) {
				PaymentManager.logDebug("ActivateFragment",
						"activate success");
				fragment.handler.sendEmptyMessage(2);
			} else {
				PaymentManager.logDebug("ActivateFragment",
						"activate failed");
				fragment.handler.sendEmptyMessage(3);
			}
		}
	}

}
