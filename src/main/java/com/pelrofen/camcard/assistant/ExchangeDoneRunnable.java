/*
 * Shows a short toast about the sent request and cancels the exchange notification for userId,
 * reaching the activity through the callback's fragment.
 */
package com.pelrofen.camcard.assistant;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;

/** Tells that the exchange request was sent and clears that person's exchange notification. */
class ExchangeDoneRunnable implements Runnable {
    final AssistantExchangeCallback callback;
    final String userId;

    ExchangeDoneRunnable(AssistantExchangeCallback callback, String userId) {
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public void run() {
        // Both calls need the activity as their context, so once the fragment is detached the run
        // does nothing.
        if (callback.fragment.getActivity() == null) {
            return;
        }
        Toast.makeText(callback.fragment.getActivity(), R.string.cc656_btn_sent, Toast.LENGTH_SHORT).show();
        CardExchangeUtil.cancelNotification(callback.fragment.getActivity(), userId);
    }
}
