/*
 * Checks the detail text once it is laid out. Beyond two lines, the content area gets a gray
 * background, becomes tappable through the owner's urlClickListener, and is ellipsized with a
 * queued ExpandRunnable(false). Otherwise it turns transparent and stops taking taps.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.text.TextUtils;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

class ExpandToggleRunnable implements Runnable {

    final CollapsibleUrlTextView view;

    ExpandToggleRunnable(CollapsibleUrlTextView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        // Example: three lines take the first branch, and two or fewer take the second. Before
        // layout, TextView reports zero lines, which would also take the second branch.
        if (view.detailView.getLineCount() > 2) {
            view.contentView.setBackgroundResource(R.drawable.color_info_flow_gray_background);
            view.contentView.setOnClickListener(view.urlClickListener);
            TextView tv = view.detailView;
            tv.setEllipsize(TextUtils.TruncateAt.END);
            view.post(view.new ExpandRunnable(false));
        } else {
            view.contentView.setBackgroundResource(R.color.color_transparent);
            view.contentView.setClickable(false);
        }
    }
}
