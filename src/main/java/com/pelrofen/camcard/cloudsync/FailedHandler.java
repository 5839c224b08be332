/*
 * Applies results of the failed-sync list on the main thread, chosen by message code. Codes 1 and
 * 2 add the fetched page in failedInfos to the adapter. Code 1 empties the list first. A full page
 * leaves loading more allowed. The other codes close the progress dialog or show a toast. Messages
 * reaching a finishing activity are dropped.
 */
package com.pelrofen.camcard.cloudsync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * UI steps of the failed-sync list: 1 first page loaded, 2 next page loaded, 3 loading failed
 * (obj the error), 5 load the list again, 6 an error to show (obj), 7 the export quota is used up.
 */
class FailedHandler extends Handler {
    final ThirdPartySyncedFailActivity activity;

    FailedHandler(ThirdPartySyncedFailActivity activity) {
        // Bound to the main looper so messages sent from worker threads touch views on the UI
        // thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A finishing activity ignores late results.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
                activity.failAdapter.getItems().clear();
                // fall through: the page is added to the emptied list
            case 2:
                activity.failAdapter.getItems().addAll(activity.failedInfos);
                activity.setListEmptyState(activity.failAdapter.getItems().isEmpty());
                // Only a full page keeps loading more possible; the footer state passed is 0 then
                // and 2 otherwise.
                activity.canLoad = activity.isPageFull(activity.failedInfos.size());
                activity.updateFooter(activity.canLoad ? 0 : 2);
                activity.failAdapter.notifyDataSetChanged();
                break;
            case 3:
                activity.updateFooter(0);
                // Without an error object, the generic server error text is shown.
                Toast.makeText(activity, msg.obj == null ? activity.getString(R.string.server_error)
                        : msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                dismissProgress();
                activity.loadFailed(true);
                break;
            case 6:
                dismissProgress();
                Toast.makeText(activity, msg.obj == null ? activity.getString(R.string.server_error)
                        : msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 7:
                dismissProgress();
                // The format argument passed for the limit is always 0.
                Toast.makeText(activity, activity.getString(R.string.cc_base_4_7_upload_reach_limit, 0),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void dismissProgress() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
