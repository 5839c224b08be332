/*
 * Sets the peek height to the laid-out content height, so the collapsed sheet shows all of the
 * content.
 */
package com.pelrofen.camcard.multiCards;

class SheetHeightRunnable implements Runnable {
    final BaseBottomSheetFragment fragment;

    SheetHeightRunnable(BaseBottomSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.behavior.setPeekHeight(fragment.contentView.getHeight());
    }
}
