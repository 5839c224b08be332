/*
 * Retries loading the merge screen's card images by rebuilding the last panels of contentLayout,
 * but only while a network is available.
 */
package com.pelrofen.camcard.settings;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class RetryLoadClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (!Util.isNetworkAvailable(holder.activity)) {
            Toast.makeText(holder.activity, R.string.cc_615_network_problem, Toast.LENGTH_SHORT).show();
            return;
        }
        // The last child is always removed. When avatar values exist, the child before it is
        // removed too and the avatar panel is re-added, so the order stays avatar panel, then card
        // panel.
        holder.activity.contentLayout.removeViewAt(holder.activity.contentLayout.getChildCount() - 1);
        if (holder.activity.mergeData.getAvatarValues().size() != 0) {
            holder.activity.contentLayout.removeViewAt(holder.activity.contentLayout.getChildCount() - 1);
            holder.activity.contentLayout.addView(holder.activity.createPanel(holder.activity.mergeData.getAvatarValues(), 3));
        }
        holder.activity.contentLayout.addView(holder.activity.createCardPanel(holder.activity.cardImages));
    }

    final ImageLoadCallback holder;

    RetryLoadClickListener(ImageLoadCallback holder) {
        this.holder = holder;
    }
}
