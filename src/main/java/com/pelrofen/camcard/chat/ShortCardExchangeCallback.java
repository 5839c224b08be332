/*
 * Shows the progress of an exchange request on the activity's exchange button. The button is
 * disabled with the sent label while the request runs and after success, when the activity's
 * exchange state is also updated. On failure the button is enabled again, and unless the failure
 * came from a source list the user gets a toast for code 113 or a dialog for any other code.
 */
package com.pelrofen.camcard.chat;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class ShortCardExchangeCallback implements ExchangeRequestHelper.ExchangeRequestCallback {

    final ShortCardActivity2 activity;

    ShortCardExchangeCallback(ShortCardActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onExchangeStarted() {
        activity.exchangeButton.setEnabled(false);
        activity.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
    }

    @Override
    public void onExchangeSucceeded(String chatId, String sourceName, String aci, String card_cid) {
        // A result can arrive after the activity has started finishing; returning early avoids
        // touching its views or showing a dialog at that point.
        if (activity.isFinishing()) {
            return;
        }
        activity.exchangeButton.setEnabled(false);
        activity.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
        activity.updateExchangeState(activity.exchangeTarget, false);
    }

    @Override
    public void onExchangeFailed(int subCode, Object cause, boolean isSourceList) {
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissProgressDialog();
        activity.exchangeButton.setEnabled(true);
        // Failures from a source list are not reported to the user, though the button is still
        // enabled again.
        boolean showToast = !isSourceList;
        if (showToast) {
            // Code 113 gets its own tip and log event 100625; every other code gets the generic
            // send-failed dialog.
            if (113 == subCode) {
                com.pelrofen.log.LogAgent.logEvent(100625);
                Toast.makeText(activity, R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
            } else {
                String title = activity.getResources().getString(R.string.c_tips_msg_send_failed);
                String msg = activity.getResources().getString(R.string.c_im_exchange_requesedc_failed);
                com.pelrofen.camcard.chat.image.GroupHeadUtil.showDialog(activity, title, msg);
            }
        }
    }

    @Override
    public void onRequestDenied() {
    }

    @Override
    public void onCancel() {
    }

}
