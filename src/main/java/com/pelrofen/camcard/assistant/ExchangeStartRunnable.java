package com.pelrofen.camcard.assistant;

/** Once the request is on its way, the message's system notification is cleared. */
class ExchangeStartRunnable implements Runnable {
    final AssistantExchangeCallback callback;

    ExchangeStartRunnable(AssistantExchangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fragment.getActivity() != null) {
            callback.fragment.cancelNotification(callback.message);
        }
    }
}
