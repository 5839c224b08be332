/*
 * Adjusts the send_card button when a card exchange state arrives. A nonzero state turns it into
 * an accept button handled by the activity, and state 0 hides it.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.log.LogAgent2;

class WarmTipStateListener implements CardExchangeTask.IntCallback {
    final WarmTipActivity activity;

    @Override
    public void onResult(int state) {
        if (state != 0) {
            this.activity.send_card.setText(R.string.cc_info_1_2_accept);
            this.activity.send_card.setOnClickListener(this.activity);
        } else if (!this.activity.isFinishing()) {
            LogAgent2.trace(5160);
            // Invisible, not gone, so the button keeps its layout space.
            this.activity.send_card.setVisibility(View.INVISIBLE);
        }
    }

    WarmTipStateListener(WarmTipActivity warmTipActivity) {
        this.activity = warmTipActivity;
    }
}
