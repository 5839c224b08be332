/*
 * Item click listener whose onItemClick does nothing, so row taps raise no action; the constructor
 * argument is ignored.
 */
package com.pelrofen.camcard.cloudsync;

import android.view.View;
import android.widget.AdapterView;

class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    EmptyItemClickListener(SalesForceExportCardActivity salesForceExportCardActivity) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }
}
