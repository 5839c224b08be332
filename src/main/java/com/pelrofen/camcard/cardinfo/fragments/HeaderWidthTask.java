/*
 * Caps the header name view's width at the name-and-auth panel width minus the auth panel width.
 * It skips the step when the header or its name view is null.
 */
package com.pelrofen.camcard.cardinfo.fragments;

class HeaderWidthTask implements Runnable {
    final CardViewFragment fragment;

    HeaderWidthTask(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.headerView != null && fragment.headerView.getNameView() != null) {
            fragment.headerView.getNameView().setMaxWidth(fragment.headerNameAuthPanel.getWidth()
                    - fragment.headerAuthPanel.getWidth());
        }
    }
}
