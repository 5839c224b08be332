/*
 * Decides after layout whether the detail text needs the expand toggle. Long text shows the
 * toggle, ellipsizes the text and queues the view's ExpandRunnable with false; short text hides
 * the toggle. The owner's operation visibility is refreshed either way.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

class CollapseCheckRunnable implements Runnable {

    final CollapsibleUrlTextView view;

    CollapseCheckRunnable(CollapsibleUrlTextView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        final TextView tv = view.detailView;
        // Example: seven lines take the first branch. Once the toggle is visible, this branch is
        // kept even when five or fewer lines are laid out.
        if (tv.getLineCount() > 5 || view.toggleButton.getVisibility() == View.VISIBLE) {
            view.toggleButton.setVisibility(View.VISIBLE);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            view.post(view.new ExpandRunnable(false));
        } else {
            view.toggleButton.setVisibility(View.GONE);
        }
        view.updateOperVisibility();
    }
}
