/*
 * Runnable that hands one exchange request to CamCardPolicy.handleExchangeRequest with the
 * policy's context. The constructor only stores its arguments, so all the work happens on the
 * thread that runs the task.
 */
package com.pelrofen.tsapp.message;

import com.pelrofen.tianshu.message.MsgChannelMsg;
import com.pelrofen.tianshu.message.data.RequestExchangeMessage;

class ExchangeMessageTask implements Runnable {

    final CamCardPolicy policy;
    final RequestExchangeMessage message;
    final String label;
    final MsgChannelMsg channelMsg;

    ExchangeMessageTask(CamCardPolicy policy, RequestExchangeMessage message, String label, MsgChannelMsg channelMsg) {

        this.policy = policy;
        this.message = message;
        this.label = label;
        this.channelMsg = channelMsg;
    }

    @Override
    public void run() {
        CamCardPolicy.handleExchangeRequest(policy.context, message);
    }
}
