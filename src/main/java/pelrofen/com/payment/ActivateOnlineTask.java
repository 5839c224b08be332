package pelrofen.com.payment;

import android.text.TextUtils;

/**
 * Sends 5 at the start, then 1 on success, 10 on timeout, 11 with no network and 3 on any other
 * failure.
 */
class ActivateOnlineTask implements Runnable {

    final PayOnPCWebFragment webFragment;

    ActivateOnlineTask(PayOnPCWebFragment payOnPCWebFragment) {
        webFragment = payOnPCWebFragment;
    }

    @Override
    public void run() {
        // The progress dialog goes up before the blocking query, and every later code takes it
        // down.
        webFragment.handler.sendEmptyMessage(5);
        PaymentUtils.logDebug("OnlinePCFragment", "activate online");
        String response = null;
        //在线激活会阻塞，不能放在主线程
        response = PaymentUtils.queryLicenseProperty(PayOnPCWebFragment.deviceId,
                PaymentUtils.productId, 10000, 5000);
        PaymentUtils.logDebug("OnlinePCFragment", "response=" + response);
        // A null or empty response counts as failure.
        if (TextUtils.isEmpty(response)) {
            webFragment.handler.sendEmptyMessage(3);
        } else if (PaymentUtils.timeOutMessage.equals(response)) {
            webFragment.handler.sendEmptyMessage(10);
        } else if (PaymentUtils.noNetMessage.equals(response)) {
            webFragment.handler.sendEmptyMessage(11);
        } else if (PaymentUtils.otherMessage.equals(response)) {
            webFragment.handler.sendEmptyMessage(3);
        } else if (PaymentUtils.noTradeMessage.equals(response)) {
            webFragment.handler.sendEmptyMessage(3);
        } else {
            // Any other response is checked as a serial; only a passing check sends 1.
            boolean result = PaymentUtils.verifySerial(PayOnPCWebFragment.deviceId,
                    PaymentUtils.productId, response, webFragment.activity);
            if (result) {
                webFragment.handler.sendEmptyMessage(1);
                PaymentUtils.logDebug("OnlinePCFragment", "activate success");
            } else {
                webFragment.handler.sendEmptyMessage(3);
                PaymentUtils.logDebug("OnlinePCFragment", "activate failed");
            }
        }
    }
}
