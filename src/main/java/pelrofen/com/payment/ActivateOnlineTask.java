/*
 * Runs online activation and reports each outcome to the web fragment's handler as a numeric
 * message code. It first sends 5, then queries the payment manager with the fragment's device id
 * and the product id. Empty, other and no-trade replies become 3, the timeout reply 10 and the
 * no-network reply 11. Any other reply is verified, giving 1 on success or 3 on failure.
 */
package pelrofen.com.payment;

import android.text.TextUtils;

class ActivateOnlineTask implements Runnable {

    final PayOnPCWebFragment webFragment;

    ActivateOnlineTask(PayOnPCWebFragment payOnPCWebFragment) {
        webFragment = payOnPCWebFragment;
    }

    @Override
    public void run() {
        // Code 5 is sent before the blocking query, so the handler shows dialog 5 before any
        // result code arrives.
        webFragment.handler.sendEmptyMessage(5);
        PaymentManager.logDebug("OnlinePCFragment", "activate online");
        String response = null;
        //在线激活会阻塞，不能放在主线程
        response = PaymentManager.queryProperty(PayOnPCWebFragment.deviceId,
                PaymentManager.productId, 10000, 5000);
        PaymentManager.logDebug("OnlinePCFragment", "response=" + response);
        // A null or empty reply counts as failure, the same as the other and no-trade replies.
        if (TextUtils.isEmpty(response)) {
            webFragment.handler.sendEmptyMessage(3);
        } else if (PaymentManager.timeOutMessage.equals(response)) {
            webFragment.handler.sendEmptyMessage(10);
        } else if (PaymentManager.noNetMessage.equals(response)) {
            webFragment.handler.sendEmptyMessage(11);
        } else if (PaymentManager.otherMessage.equals(response)) {
            webFragment.handler.sendEmptyMessage(3);
        } else if (PaymentManager.noTradeMessage.equals(response)) {
            webFragment.handler.sendEmptyMessage(3);
        } else {
            // Only a reply matching none of the known message strings reaches verification, which
            // also gets the fragment's activity.
            boolean result = PaymentManager.verify(PayOnPCWebFragment.deviceId,
                    PaymentManager.productId, response, webFragment.activity);
            if (result) {
                webFragment.handler.sendEmptyMessage(1);
                PaymentManager.logDebug("OnlinePCFragment", "activate success");
            } else {
                webFragment.handler.sendEmptyMessage(3);
                PaymentManager.logDebug("OnlinePCFragment", "activate failed");
            }
        }
    }
}
