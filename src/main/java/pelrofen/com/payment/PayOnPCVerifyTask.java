package pelrofen.com.payment;

/**
 * Queries the licence for the device code and verifies the answer, off the main thread. Sends 5
 * at the start, then 1 on success, 10 on timeout, 11 with no network and 3 on any other failure.
 */
class PayOnPCVerifyTask implements Runnable {

	final PayOnPCNativeFragment fragment;

	PayOnPCVerifyTask(PayOnPCNativeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessage(5);
		String response = PaymentManager.queryProperty(fragment.deviceCode, PaymentManager.productId, 10000, 5000);
		PaymentManager.logDebug("PayOnPCNativeFragment", "response=" + response);
		if (PaymentManager.timeOutMessage.equals(response)) {
			fragment.handler.sendEmptyMessage(10);
		} else if (PaymentManager.noNetMessage.equals(response)) {
			fragment.handler.sendEmptyMessage(11);
		} else if (PaymentManager.verify(fragment.deviceCode, PaymentManager.productId, response, fragment.activity)) {
			fragment.handler.sendEmptyMessage(1);
		} else {
			fragment.handler.sendEmptyMessage(3);
		}
	}
}
