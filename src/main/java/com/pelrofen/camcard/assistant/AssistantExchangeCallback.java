/*
 * Reacts to the outcome of a card exchange request started from an assistant message, updating the
 * action button and scheduling follow-up work on the fragment's handler. Each UI step first checks
 * that the button's tag, stored under its own id, is still this exact message object, so a view
 * now bound to another message is left untouched. Start and success post runnables at 300, 800 and
 * 1200 ms, while failure restores the button and reports the error. Denial closes the message, and
 * cancel does nothing.
 */
package com.pelrofen.camcard.assistant;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.connection.ConnectionItem;
import com.pelrofen.tianshu.message.data.AssistantMessage;

import app.util.AppUtils;

class AssistantExchangeCallback implements ExchangeRequestDialog.ExchangeRequestCallback {
    final View view;
    final AssistantMessage message;
    final ConnectionItem item;
    final AssistantFragment fragment;

    AssistantExchangeCallback(AssistantFragment fragment, View view, AssistantMessage message, ConnectionItem item) {
        this.fragment = fragment;
        this.view = view;
        this.message = message;
        this.item = item;
    }

    @Override
    public void onExchangeSucceeded(String phoneNumber, String sharedCode, String expireAt, String cardId) {
        try {
            if (view instanceof Button) {
                Object result = view.getTag(view.getId());
                if (message == result) {
                    Button button = (Button) view;
                    button.setText(R.string.cc_61_request);
                    AssistantFragment.disableActionButton(fragment, button);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Export progress runs on its own background thread, while the two posted runnables run
        // later on the handler. With these delays, the runnable given the phone number fires 400
        // ms before the finishing one.
        new Thread(new ExportProgressCallback(this)).start();
        fragment.handler.postDelayed(new ExchangeDoneRunnable(this, phoneNumber), 800);
        fragment.handler.postDelayed(new ExchangeFinishRunnable(this), 1200);
    }

    @Override
    public void onRequestDenied() {
        fragment.closeMessage(message);
    }

    @Override
    public void onExchangeFailed(int what, Object extra, boolean checkLimit) {
        try {
            if (view instanceof Button) {
                Object result = view.getTag(view.getId());
                if (message == result) {
                    Button button = (Button) view;
                    button.setText(message.content.button_text);
                    view.setEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The button is restored before this check, so it recovers even when the activity is gone;
        // only the toast and the dialog need a live activity.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        Util.d("AssistantFragment", "onFailed");
        // Code 113 logs an action and shows a short toast; every other code, including unknown
        // ones, gets the generic failure dialog.
        if (113 == what) {
            LogAgent2.logAction(100625);
            AppUtils.showFragmentToast(fragment, R.string.cc_633_block_tips, Toast.LENGTH_SHORT);
        } else {
            String body = fragment.getResources().getString(R.string.c_tips_msg_send_failed);
            String title = fragment.getResources().getString(R.string.c_im_exchange_requesedc_failed);
            GroupHeadUtil.showDialog(fragment.getActivity(), body, title);
        }
    }

    @Override
    public void onExchangeStarted() {
        try {
            if (view instanceof Button) {
                Object result = view.getTag(view.getId());
                if (message == result) {
                    Button button = (Button) view;
                    button.setText(R.string.cc_61_request);
                    // The button stays disabled while the request is pending, so another tap
                    // cannot start a second exchange; onExchangeFailed enables it again.
                    view.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.handler.postDelayed(new ExchangeStartRunnable(this), 300);
    }

    @Override
    public void onCancel() {
    }
}
