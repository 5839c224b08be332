/*
 * Shows dpsStateContent, and shows dpsStateClose only when dpsState is 7542 or 7543. It then
 * refreshes the DPS panel through updateDpsPanel.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.view.View;

class ShowEmptyViewTask implements Runnable {
    final CardViewFragment fragment;

    ShowEmptyViewTask(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.dpsState == 7542 || fragment.dpsState == 7543) {
            fragment.dpsStateClose.setVisibility(View.VISIBLE);
        }
        fragment.dpsStateContent.setVisibility(View.VISIBLE);
        fragment.updateDpsPanel();
    }
}
