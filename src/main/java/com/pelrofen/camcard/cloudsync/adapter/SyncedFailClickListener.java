/*
 * Sends the export id of the failed record bound to a row to the adapter's ExportClickListener
 * when that row is tapped; the record is fixed when SyncedFailAdapter binds the row.
 */
package com.pelrofen.camcard.cloudsync.adapter;

import android.view.View;

import com.pelrofen.tianshu.cloudsync.ThirdPartySyncFailedInfo;

class SyncedFailClickListener implements View.OnClickListener {
    final ThirdPartySyncFailedInfo.FailedInfo info;
    final SyncedFailAdapter adapter;

    SyncedFailClickListener(SyncedFailAdapter adapter, ThirdPartySyncFailedInfo.FailedInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        this.adapter.listener.onExportClick(this.info.export_id);
    }
}
