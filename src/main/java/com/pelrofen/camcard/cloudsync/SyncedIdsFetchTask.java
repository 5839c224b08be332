/*
 * Fetches the salesforce exported and in-progress card ids and copies them, converted by the
 * activity's toExportIds, into the export adapter's syncedKeys and exportingKeys. After a success,
 * a failure or a caught TianShuException, it posts code 1 so the handler dismisses the progress
 * dialog and redraws. A 2208 reply also posts code 6 first.
 */
package com.pelrofen.camcard.cloudsync;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.cloudsync.SalesForceSyncedIdsInfo;

class SyncedIdsFetchTask implements Runnable {
    final SalesForceExportCardActivity activity;

        SyncedIdsFetchTask(SalesForceExportCardActivity salesForceExportCardActivity) {
        this.activity = salesForceExportCardActivity;
    }

    @Override
    public void run() {
        SalesForceSyncedIdsInfo syncedIds = null;
        try {
            syncedIds = TianShuAPI.getSyncedIds("salesforce");
        } catch (TianShuException e) {
            // The exception is only printed; syncedIds stays null and the code-1 path below still
            // runs.
            e.printStackTrace();
        }
        if (syncedIds != null) {
            SalesForceSyncedIdsInfo.Data data;
            if (syncedIds.ret == 0 && (data = syncedIds.data) != null) {
                SalesForceSyncedIdsInfo.IDS[] exported = data.exported;
                // An empty or missing exported array leaves the previous syncedKeys untouched. The
                // exporting array below differs: it is cleared whenever it is present, even when
                // empty.
                if (exported != null && exported.length > 0) {
                    activity.adapter.getSyncedKeys().clear();
                    activity.adapter.getSyncedKeys().addAll(activity.toExportIds(syncedIds.data.exported));
                }
                SalesForceSyncedIdsInfo.IDS[] exporting = syncedIds.data.exporting;
                if (exporting != null) {
                    activity.adapter.getExportingKeys().clear();
                    if (exporting.length > 0) {
                        activity.adapter.getExportingKeys().addAll(activity.toExportIds(syncedIds.data.exporting));
                    }
                }
            } else if (syncedIds.ret == 2208) {
                // A 2208 reply fills neither key list; it only adds code 6 before the final code
                // 1.
                activity.uiHandler.sendEmptyMessage(6);
            }
            activity.uiHandler.sendEmptyMessage(1);
            return;
        }
        activity.uiHandler.sendEmptyMessage(1);
    }
}
