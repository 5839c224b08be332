/*
 * Offers deletion of a history entry on long press, with a confirm dialog whose delete button runs
 * DeleteHistoryDialogListener and whose cancel button has no action.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

import com.pelrofen.BCRLite.R;
import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;
import com.pelrofen.tianshu.enterpriseinfo.BaseCompanyInfo;

class SearchHistoryLongClickListener implements View.OnLongClickListener {

    final SearchCompanyActivity activity;
    final BaseCompanyInfo info;

    SearchHistoryLongClickListener(SearchCompanyActivity activity, BaseCompanyInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only entries whose id equals this exact string get the dialog. Other entries do nothing,
        // but the press is still consumed by returning true.
        if (info.id.equals("-2147483648")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.confirm_delete_title);
            builder.setMessage(R.string.cc650_ack_delete_history);
            AppUtils.showDialogTwoButtons(builder, R.string.card_delete,
                    new DeleteHistoryDialogListener(this), R.string.button_cancel, null);
        }
        return true;
    }
}
