/*
 * Supplies the index adapter with the section title that ExportCursorLoader last stored on the
 * export activity, reading the field anew on each call.
 */
package com.pelrofen.camcard.cloudsync;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class SectionTitleProvider implements IndexAdapter.SectionTextSource {
    final SalesForceExportCardActivity activity;

    SectionTitleProvider(SalesForceExportCardActivity salesForceExportCardActivity) {
        this.activity = salesForceExportCardActivity;
    }

    @Override
    public CharSequence getText() {
        return activity.titleText;
    }
}
