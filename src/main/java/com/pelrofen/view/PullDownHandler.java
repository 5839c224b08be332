/*
 * A Handler whose messages carry nothing it reads. Each message acts on the pull-down view's
 * scroll direction and then snaps the view to its bounds.
 */
package com.pelrofen.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PullDownHandler extends Handler {
    final PullDownView pullDownView;

    PullDownHandler(PullDownView parent) {
        super();
        pullDownView = parent;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (pullDownView.scrollDirection) {
        // For direction 0, resetPending is set before the listener runs, if a listener is set. The
        // view then scrolls to the header height when the header is visible. Direction 1 scrolls
        // to the footer height when the footer is visible.
        case 0:
            if (pullDownView.listener != null) {
                pullDownView.resetPending = true;
                pullDownView.listener.perform();
            }
            if (pullDownView.headerView.getVisibility() == View.VISIBLE) {
                pullDownView.scrollTo(0, pullDownView.headerHeight);
            }
            break;

        case 1:
            if (pullDownView.footerView.getVisibility() == View.VISIBLE) {
                pullDownView.scrollTo(0, pullDownView.footerHeight);
            }
            break;
        }
        pullDownView.snapToBounds();
    }
}
