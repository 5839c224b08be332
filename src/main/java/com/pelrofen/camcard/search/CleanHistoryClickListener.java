/*
 * Opens the delete-confirmation dialog when the clicked view is the activity's clear-history view;
 * clicks on any other view are ignored.
 */
package com.pelrofen.camcard.search;

import android.view.View;

class CleanHistoryClickListener implements View.OnClickListener {
    final AllSearchContentActivity activity;

    CleanHistoryClickListener(AllSearchContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(v == activity.cleanHistoryView) {
            activity.showDeleteBackupDialog();
        }
    }
}
