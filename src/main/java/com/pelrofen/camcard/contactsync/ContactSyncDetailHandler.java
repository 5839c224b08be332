/*
 * Runs on the thread that owns the handler and turns the integer codes posted by the download,
 * search and delete tasks into UI changes on ContactSyncDetailActivity. Codes 0 to 2 move the
 * progress dialog through its stages. Code 5 refreshes the list and summary, 6 shows the empty
 * view, and 7 and 4 report the delete result.
 */
package com.pelrofen.camcard.contactsync;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import app.util.AppUtils;

class ContactSyncDetailHandler extends Handler {
    final ContactSyncDetailActivity activity;

    ContactSyncDetailHandler(ContactSyncDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages that arrive after the activity is destroyed or finishing are dropped, so a late
        // worker result never touches views or dialogs that are gone.
        if(!activity.isDestroyed()) {
            if (!activity.isFinishing()) {
                switch (msg.what) {
                    case 0:
                        activity.progressDialog.setProgress(0);
                        activity.progressDialog.setMessage(activity.getString(R.string.cc_base_4_6_contact_detail_downloading));
                        break;
                    case 1:
                        activity.progressDialog.setProgress(1);
                        activity.progressDialog.setMessage(activity.getString(R.string.cc_base_4_6_contact_detail_unziping));
                        break;
                    case 2:
                        activity.progressDialog.setProgress(2);
                        activity.progressDialog.setMessage(activity.getString(R.string.cc_base_4_6_contact_detail_sorting));
                        break;
                    case 5:
                        activity.progressDialog.dismiss();
                        // The letter index is rebuilt from displayBeans before
                        // notifyDataSetChanged. This keeps the side bar's section positions in
                        // line with the list the adapter is about to draw, whether that is every
                        // contact or a search result.
                        activity.adapter.setLetterPositions(activity.buildLetterIndex(activity.displayBeans));
                        activity.adapter.notifyDataSetChanged();
                        TextView overview = activity.overviewText;
                        // The format string's two arguments are filled with the history's added
                        // and removed counts.
                        overview.setText(activity.getString(R.string.cc_base_4_6_contact_sync_check_result,
                                activity.history.add_num,activity.history.del_num));
                        break;
                    case 6:
                        activity.progressDialog.dismiss();
                        // Sent when the download fails or yields nothing. The list layout is
                        // hidden so only the empty view remains.
                        activity.emptyView.setVisibility(View.VISIBLE);
                        activity.listLayout.setVisibility(View.GONE);
                        break;
                    case 7:
                        AppUtils.showToastWithContext(activity, R.string.cc_base_4_6_contact_sync_delete_success,
                                activity,1);
                        // After a successful delete, the success toast is shown and the detail
                        // screen closes.
                        activity.finish();
                        break;
                    case 4:
                        AppUtils.showToastWithContext(activity, R.string.cc_base_4_6_contact_sync_delete_fail,
                                activity,1);
                        break;
                }
            }
        }
    }
}
