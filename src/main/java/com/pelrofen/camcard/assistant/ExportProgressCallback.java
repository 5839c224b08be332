package com.pelrofen.camcard.assistant;

import android.content.Context;

import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.tianshu.connection.ConnectionApi;

/**
 * After a sent exchange request, off the main thread: the recommended connection is stored as
 * requested (status 2) and the server is told the recommendation was taken up, as the card view
 * does for its own requests.
 */
class ExportProgressCallback implements Runnable {
    final AssistantExchangeCallback callback;

    ExportProgressCallback(AssistantExchangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.item == null || callback.fragment.getActivity() == null) {
            return;
        }
        Context context = callback.fragment.getActivity().getApplicationContext();
        ConnectionUtils.updateConnectionStatus(context, callback.item.id, null, 2);
        ConnectionApi.getInstance().acceptRecommendation(callback.item.id);
    }
}
