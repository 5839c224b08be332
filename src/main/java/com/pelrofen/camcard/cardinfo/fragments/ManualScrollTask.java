/*
 * Resizes the empty insert space and marks a pending update. It then resets the stub container's
 * scroll to the origin and scrolls the main view to cardImageHeight.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import com.pelrofen.camcard.Util;

class ManualScrollTask implements Runnable {
    final AbsCardViewFragmentNewStyle fragment;

    ManualScrollTask(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Util.d("updateInsertEmptyView", "manual scroll");
        AbsCardViewFragmentNewStyle.sizeEmptyInsertSpace(fragment);

        fragment.hasPendingUpdate = true;
        fragment.scrollStubContainer.scrollTo(0, 0);
        fragment.scrollView.scrollTo(0, fragment.cardImageHeight);
    }
}
