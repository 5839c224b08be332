package com.pelrofen.camcard.assistant;

/** Closes the assistant message whose exchange request was sent. */
class ExchangeFinishRunnable implements Runnable {
    final AssistantExchangeCallback callback;

    ExchangeFinishRunnable(AssistantExchangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.closeMessage(callback.message);
    }
}
