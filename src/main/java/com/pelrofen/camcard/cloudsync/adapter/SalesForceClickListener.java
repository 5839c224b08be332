/*
 * Forwards a tap on an export row to the adapter's toggleSelection, passing the key, value and
 * view holder captured when this listener was built, so each row carries its own selection data.
 */
package com.pelrofen.camcard.cloudsync.adapter;

import android.view.View;

class SalesForceClickListener implements View.OnClickListener {
    final SalesForceExportAdapter.ExportViewHolder holder;
    final SalesForceExportAdapter adapter;
    final String key;
    final String value;

    SalesForceClickListener(SalesForceExportAdapter adapter, String key, String value, SalesForceExportAdapter.ExportViewHolder holder) {
        this.adapter = adapter;
        this.key = key;
        this.value = value;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        this.adapter.toggleSelection(key, value, holder);
    }
}
