/*
 * Leaves search mode when the overlay is tapped and logs a debug message on every tap.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

import com.pelrofen.camcard.Util;

class SelectGroupMembersSearchOverlayClickListener implements View.OnClickListener {
    final SelectGroupMembersActivity activity;

    SelectGroupMembersSearchOverlayClickListener(SelectGroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Util.d("SelectGroupMembersActivity", "click search ovarlay");
        // Taps outside search mode only log the message.
        if (this.activity.isSearchMode()) {
            this.activity.exitSearchMode();
        }
    }
}
