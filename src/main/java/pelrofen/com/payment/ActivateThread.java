package pelrofen.com.payment;

class ActivateThread extends Thread {
	final ActivateFragment fragment;

	ActivateThread(final ActivateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {

		fragment.handler.sendEmptyMessage(5);

		{
			PaymentUtils.logDebug("ActivateFragment", "do online activation");
			// request online server for activation code
			String response = PaymentUtils.queryLicenseProperty(ActivateFragment.activationCode, PaymentUtils.productId, 10000, 5000);
			PaymentUtils.logDebug("ActivateFragment", "response=" + response);
			if (PaymentUtils.timeOutMessage.equals(response)) {
				fragment.handler.sendEmptyMessage(4);
			} else if (PaymentUtils.noNetMessage.equals(response)) {
				fragment.handler.sendEmptyMessage(6);
			} else if (PaymentUtils.otherMessage.equals(response)) {
				fragment.handler.sendEmptyMessage(3);
			} else if (PaymentUtils.noTradeMessage.equals(response)) {
				fragment.handler.sendEmptyMessage(3);
			} else if (PaymentUtils.verifySerial(ActivateFragment.activationCode, PaymentUtils.productId, response,fragment.activity)) {
				PaymentUtils.logDebug("ActivateFragment", "activate success");
				fragment.handler.sendEmptyMessage(2);
			} else {
				PaymentUtils.logDebug("ActivateFragment", "activate failed");
				fragment.handler.sendEmptyMessage(3);

			}
		}

	}
}
