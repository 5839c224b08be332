/*
 * Forwards a long press on a child image to the owning InfoFlowListImageView's own long-click
 * handling, returning true so the press is consumed.
 */
package com.pelrofen.camcard.infoflow.view;

import android.view.View;

class InfoFlowImageLongClickListener implements View.OnLongClickListener {
    final InfoFlowListImageView owner;

    InfoFlowImageLongClickListener(InfoFlowListImageView infoFlowListImageView) {
        owner = infoFlowListImageView;
    }

    public boolean onLongClick(View view) {
        owner.performLongClick();
        return true;
    }
}
