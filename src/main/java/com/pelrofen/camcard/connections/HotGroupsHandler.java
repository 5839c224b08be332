/*
 * Main-thread message handler for HotGroupsRecommendActivity. It turns result codes from
 * background work into UI changes: failure toasts, the exchange error dialog, the create-my-card
 * screen, list refreshes, and the state of the load-more control. It reads and changes the
 * activity's loadMoreLayout, noMoreData flag, adapter, handler and retryRunnable. All of these
 * must therefore exist before the first message arrives.
 */
package com.pelrofen.camcard.connections;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardexchange.helper.CardExchangeHelper;

class HotGroupsHandler extends Handler {
    final HotGroupsRecommendActivity activity;

    HotGroupsHandler(HotGroupsRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: // exchange failed
                Toast.makeText(this.activity, R.string.c_tips_exchange_failed, Toast.LENGTH_LONG)
                        .show();
                break;
            case 6: // the exchange answered with an error
                CardExchangeHelper.showExchangeError(this.activity, //
                        false, true, true);
                break;
            case 2: // no card of my own yet
                Intent i = new Intent(this.activity, FastCreateMyCardActivity.class);
                this.activity.startActivity(i);
                break;
            case 5: // network error
                // The spinner is stopped first, then the control is disabled so no new load starts
                // while offline.
                if (this.activity.loadMoreLayout.isLoading()) {
                    this.activity.loadMoreLayout.setLoading(false);
                }
                this.activity.loadMoreLayout.setEnabled(false);
                Toast.makeText(this.activity, R.string.c_global_toast_network_error, Toast.LENGTH_LONG)
                        .show();
                // Unless the list is already complete, retryRunnable is scheduled on the
                // activity's handler after 500 ms.
                if (!this.activity.noMoreData) {
                    this.activity.handler.postDelayed(this.activity.retryRunnable, 500L);
                }
                break;
            case 4: // no more data
                if (this.activity.loadMoreLayout.isLoading()) {
                    this.activity.loadMoreLayout.setLoading(false);
                }
                // The control stays disabled after this. EnableButtonTask also checks noMoreData
                // before enabling it again.
                this.activity.loadMoreLayout.setEnabled(false);
                break;
            case 1: // refresh the list
                this.activity.adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // Every message, whichever case it matched, is also passed on to the base Handler.
        super.handleMessage(msg);
    }
}
