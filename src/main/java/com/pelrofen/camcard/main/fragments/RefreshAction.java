/*
 * Once the pre-operation check is confirmed for a swipe-refresh, scrolls the info-flow list on
 * pager page 0 to the top and reloads it. This happens only when info flow is enabled on the host
 * and that list fragment is resumed.
 */
package com.pelrofen.camcard.main.fragments;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.infoflow.InfoFlowListFragment;

class RefreshAction implements PreOperationDialogFragment.ResultListener {
    final MessageCenterCallback owner;
    final int viewId;

    RefreshAction(MessageCenterCallback owner, int viewId) {
        this.owner = owner;
        this.viewId = viewId;
    }

    @Override
    public void onConfirm() {
        if (viewId == R.id.swipe_refresh && owner.fragment.infoFlowEnabled) {
            InfoFlowListFragment fragment
                    = (InfoFlowListFragment) owner.fragment.pagerAdapter.fragments[0];
            // Page 0 is assumed to exist whenever infoFlowEnabled is true. isResumed keeps the
            // reload off a list that is not in the foreground.
            if (fragment.isResumed()) {
                fragment.scrollToTopAndReload();
            }
        }
    }

    @Override
    public void onCancel() {

    }
}
