/*
 * Confirm listener for the exchange pre-operation dialog. On confirm it marks the button as
 * succeeded and disables it, then asks the fragment to start the exchange task with the same
 * context, name, message and view; cancel does nothing.
 */
package com.pelrofen.camcard.assistant;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.tianshu.message.data.AssistantMessage;

class ExchangeSuccessCallback implements PreOperationDialogFragment.ResultListener {
    final View view;
    final AssistantMessage message;
    final Context context;
    final AssistantFragment fragment;
    final String name;

    ExchangeSuccessCallback(AssistantFragment fragment, View view, AssistantMessage message, Context context, String name) {
        this.fragment = fragment;
        this.view = view;
        this.message = message;
        this.context = context;
        this.name = name;
    }

    @Override
    public void onConfirm() {
        try {
            // The button text changes only while the button's tag, keyed by its id, is still this
            // message object. Any exception here is printed, and the exchange task still starts.
            if (view instanceof Button) {
                Object result = view.getTag(view.getId());
                if (message == result) {
                    Button button = (Button) view;
                    button.setText(R.string.c_text_exchange_success);
                    AssistantFragment.disableActionButton(fragment, button);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.startExchangeTask(context, name, message, view);
    }

    @Override
    public void onCancel() {
    }

}
