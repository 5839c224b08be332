/*
 * Handles exchange-request results for the history screen by switching the exchange button between
 * its sending and ready states. It also shows feedback for single, non-batch requests. The started
 * and succeeded callbacks leave the button disabled, and only a failure enables it again.
 */
package com.pelrofen.camcard.cardupdate;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.log.LogAgent2;

class ExchangeCallback implements ExchangeRequestDialog.ExchangeRequestCallback {
    final NewCardUpdateHistoryActivity activity;

    ExchangeCallback(NewCardUpdateHistoryActivity newcardupdatehistoryactivity) {
        activity = newcardupdatehistoryactivity;
    }

    @Override
    public void onExchangeFailed(int errorCode, Object extraData, boolean isBatch) {
        // A finishing activity is left alone, so no button update or toast is attempted while it
        // closes.
        if (activity.isFinishing())
            return;
        // Failure makes the button usable again with its normal label, so the user can retry.
        activity.exchangeCardButton.setEnabled(true);
        activity.exchangeCardButton.setText(R.string.c_text_exchange_label);
        // Batch failures only reset the button and show no message.
        if (!isBatch) {
            // Error code 113 gets its own toast and a logged action, and every other code gets a
            // generic failure dialog.
            if (113 == errorCode) {
                LogAgent2.logAction(100625);
                Toast.makeText(activity, R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
            } else {
                String errorDesc = activity.getResources().getString(R.string.c_tips_msg_send_failed);
                String failedDesc = activity.getResources().getString(R.string.c_im_exchange_requesedc_failed);
                GroupHeadUtil.showDialog(activity, errorDesc, failedDesc);
            }
        }
    }

    @Override
    public void onExchangeStarted() {
        // Unlike the other callbacks, this one has no isFinishing check.
        activity.exchangeCardButton.setEnabled(false);
        activity.exchangeCardButton.setText(R.string.cc_630_group_exchange_btn);
    }

    @Override
    public void onExchangeSucceeded(String ownerID, String sendSequence, String sendAccountId, String recipientType) {
        if (activity.isFinishing())
            return;
        // After success the button stays disabled with the same label as while sending, so no
        // second request starts from this screen.
        activity.exchangeCardButton.setEnabled(false);
        activity.exchangeCardButton.setText(R.string.cc_630_group_exchange_btn);
        Toast.makeText(activity, R.string.cc656_btn_sent, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancel and denial change nothing, so the button keeps whatever state it has.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onRequestDenied() {

    }
}
