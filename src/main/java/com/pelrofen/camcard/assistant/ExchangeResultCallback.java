/*
 * Receives the integer result of a card exchange task and passes it to a ResultRunnable posted 800
 * ms later on the fragment's handler. The message, name, button and context captured here go along
 * with it, and that runnable does the actual UI update.
 */
package com.pelrofen.camcard.assistant;

import android.content.Context;
import android.view.View;

import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.tianshu.message.data.AssistantMessage;

class ExchangeResultCallback implements CardExchangeTask.IntCallback {
    final AssistantMessage message;
    final String name;
    final AssistantFragment fragment;
    final View view;
    final Context context;

    ExchangeResultCallback(AssistantFragment fragment, AssistantMessage message,
                           String name, View view, Context context) {
        this.fragment = fragment;
        this.message = message;
        this.name = name;
        this.view = view;
        this.context = context;
    }

    @Override
    public void onResult(int code) {
        fragment.handler.postDelayed(new ResultRunnable(this, code), 800);
    }
}
