/*
 * Hides both dpsStateClose and dpsStateContent, then has the fragment refresh its DPS panel with
 * updateDpsPanel.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.view.View;

class HideViewsTask implements Runnable {
    final CardViewFragment fragment;

    HideViewsTask(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.dpsStateClose.setVisibility(View.GONE);
        fragment.dpsStateContent.setVisibility(View.GONE);
        fragment.updateDpsPanel();
    }
}
