/*
 * Stores the status of the first entry of an exchange-status result on WarmTipActivity, so the
 * list must not be empty. It then posts a RefreshSendButtonRunnable to the activity's handler to
 * redraw the send button.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class ExchangeStatusCallback2 implements ChatHelper.ExchangeStatusListener {
    final WarmTipActivity activity;

    ExchangeStatusCallback2(WarmTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExchangeStatus(List<ExchangeStatus> statusList) {
        activity.status = statusList.get(0).status;
        activity.handler.post(new RefreshSendButtonRunnable(this));
    }
}
