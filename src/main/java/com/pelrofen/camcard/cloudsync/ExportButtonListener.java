/*
 * Click handler that passes the export adapter's live selected-keys list, unfiltered and uncopied,
 * straight to the activity's exportCards.
 */
package com.pelrofen.camcard.cloudsync;

import android.view.View;

class ExportButtonListener implements View.OnClickListener {
    final SalesForceExportCardActivity activity;

    ExportButtonListener(SalesForceExportCardActivity salesForceExportCardActivity) {
        this.activity = salesForceExportCardActivity;
    }

    @Override
    public void onClick(View view) {
        activity.exportCards(activity.adapter.getSelectedKeys());
    }
}
