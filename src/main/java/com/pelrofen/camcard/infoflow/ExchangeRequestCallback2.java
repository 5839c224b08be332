/*
 * Reacts to the result of the exchange-request dialog that WarmTipActivity opens, and updates the
 * activity's send_card button through its package-visible fields. On success it either re-arms the
 * button or marks it as sent, then reposts the contact item. On failure it restores the send
 * label, style and click listener, and it shows a toast unless the failure was a network error.
 * Cancelling only re-attaches the listener that the activity removed before it opened the dialog.
 */
package com.pelrofen.camcard.infoflow;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.log.LogAgent2;

import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

class ExchangeRequestCallback2 implements ExchangeRequestDialog.ExchangeRequestCallback {
    final WarmTipActivity activity;

    ExchangeRequestCallback2(WarmTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExchangeSucceeded(String uid, String uName, String avatarRelUrl, String syncId) {
        // With a positive cardId and no userId, the button stays enabled and clickable after the
        // toast. Any other case, for example cardId 0 or a set userId, leaves a disabled "has
        // sent" label with no listener.
        if (this.activity.cardId > 0 && TextUtils.isEmpty(this.activity.userId)) {
            Toast.makeText(this.activity, R.string.cc656_btn_sent, Toast.LENGTH_SHORT).show();
            this.activity.send_card.setEnabled(true);
            this.activity.send_card.setOnClickListener(this.activity);
        } else {
            this.activity.send_card.setText(R.string.cc_info_1_2_has_sent);
            this.activity.send_card.setEnabled(false);
            this.activity.send_card.setOnClickListener(null);
        }
        // The item is posted sticky, so a subscriber that registers later still receives it.
        if (this.activity.contactItem != null) {
            EventBus.getDefault().postSticky(this.activity.contactItem);
        }
    }

    @Override
    public void onExchangeFailed(int errCode, Object obj, boolean netError) {
        this.activity.send_card.setText(R.string.cc_info_1_2_send_card);
        this.activity.send_card.setBackgroundResource(R.drawable.btn_bg_blue_stoken);
        AppUtils.setTextColorRes(this.activity, R.color.btn_blue_stoken_color, this.activity.send_card);
        this.activity.send_card.setOnClickListener(this.activity);
        // A network error restores the button without a toast. Error code 113 gets its own trace
        // and toast, then returns before the generic failure toast.
        if (!netError) {
            if (113 == errCode) {
                LogAgent2.traceAction(100625);
                Toast.makeText(this.activity, R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this.activity, R.string.c_im_exchange_requesedc_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
        this.activity.send_card.setOnClickListener(this.activity);
    }

    @Override
    public void onRequestDenied() {

    }

    @Override
    public void onExchangeStarted() {

    }
}
