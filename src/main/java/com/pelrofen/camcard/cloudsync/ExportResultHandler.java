/*
 * Applies status codes, such as those ExportTask and SyncedIdsFetchTask post to the activity's
 * uiHandler, to the export activity's UI. Depending on the code, it dismisses dialogs, redraws the
 * list, switches export state, shows toasts or opens the main screen. Messages that arrive once
 * the activity is finishing or destroyed are dropped, and unknown codes do nothing.
 */
package com.pelrofen.camcard.cloudsync;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.activitys.MainActivity;

import app.util.AppUtils;

class ExportResultHandler extends Handler {
    final SalesForceExportCardActivity activity;

    ExportResultHandler(SalesForceExportCardActivity salesForceExportCardActivity) {
        this.activity = salesForceExportCardActivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Without this guard, dialogs and the adapter would be touched after the activity has
        // begun to go away.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            switch (message.what) {
                // Code 1 is posted at the end of every synced-id fetch, whatever its outcome.
                case 1:
                    activity.progressDialog.dismiss();
                    activity.adapter.notifyDataSetChanged();
                    return;
                case 2:
                    activity.refreshExportState(false);
                    AppUtils.showToastWithContext(this.activity, R.string.cc_632_submit_failed, this.activity, 1);
                    return;
                // Code 3 means success: the submitted selection moves into exportingKeys and is
                // cleared, so those rows show the syncing status on redraw.
                case 3:
                    activity.adapter.getExportingKeys().addAll(this.activity.adapter.getSelectedKeys());
                    activity.adapter.getSelectedKeys().clear();
                    activity.adapter.notifyDataSetChanged();
                    activity.refreshExportState(false);
                    AppUtils.showToastWithContext(this.activity, R.string.cc_base_4_7_export_success, this.activity, 1);
                    return;
                // Code 4 is posted by ExportTask before its request, and it is the only case that
                // passes true.
                case 4:
                    activity.refreshExportState(true);
                    return;
                // Code 5 means the limit was hit, and arg1 is the accepted count. For example, 10
                // cards with exceed_num 3 gives 7, while a 2203 reply gives 0.
                case 5:
                    String tag = SalesForceExportCardActivity.TAG;
                    StringBuilder builder = AppUtils.newBuilderOf("FLAG_REACH_LIMIT:");
                    builder.append(message.arg1);
                    Util.info(tag, builder.toString());
                    AppUtils.showFormattedToast(this.activity, R.string.cc_base_4_7_upload_reach_limit, new Object[]{Integer.valueOf(message.arg1)}, this.activity, 1);
                    this.activity.refreshExportState(false);
                    return;
                // Code 6 follows a 2208 synced-id reply and swaps the progress dialog for the
                // confirm dialog.
                case 6:
                    activity.progressDialog.dismiss();
                    activity.confirmDialog.show();
                    return;
                // Code 7 follows a 2204 export reply; after the toast, it starts MainActivity.
                case 7:
                    AppUtils.showToastWithContext(this.activity, R.string.cc_base_4_7_account_expired, this.activity, 1);
                    AppUtils.startActivityOf(this.activity, MainActivity.class);
                    return;
                default:
                    return;
            }
        }
    }
}
