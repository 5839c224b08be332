package com.pelrofen.share;

import android.view.View;

/** A tap on a share row tells the listener the row's channel. */
class ShareClickListener implements View.OnClickListener {
    final ShareDataView view;

    ShareClickListener(ShareDataView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.listener != null) {
            view.listener.onWaySelected(view.item.getWay());
        }
    }
}
