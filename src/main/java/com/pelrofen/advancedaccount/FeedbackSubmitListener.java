/*
 * Validates and submits the feedback dialog: a reason must be chosen, and the last reason also
 * needs non-blank text, otherwise a toast is shown and the dialog stays open; a valid choice is
 * logged as a submit action and the dialog is closed.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.vcard.TextUtils;

import app.util.AppUtils;

class FeedbackSubmitListener implements View.OnClickListener {

    final VipFeedbackDialog dialog;

    FeedbackSubmitListener(VipFeedbackDialog feedbackDialog) {
        dialog = feedbackDialog;
    }

    @Override
    public void onClick(View view) {
        // -1 means no reason has been chosen yet.
        if(dialog.selectedIndex == -1) {
            Util.showToast(dialog.activity, dialog.activity.getString(R.string.cc_base_5_7_vip_feedback_need_select_one),false);
            return ;
        }
        String reason = "";
        if(dialog.selectedIndex == dialog.reasonIds.length - 1) {
            // The free-text reason is sent as the trimmed input, so input made only of spaces
            // counts as empty.
            reason = AppUtils.getTrimmedText(dialog.otherInput);
            if(TextUtils.isEmpty(reason)) {
                Util.showToast(dialog.activity, dialog.activity.getString(R.string.cc_base_5_7_vip_feedback_hint), false);
                return ;
            }
        } else {
            // Preset reasons are logged as a string built from their index, not from their text.
            reason = AppUtils.appendIntString(new StringBuilder(), dialog.selectedIndex, "");
        }
        LogAgent.action("CCVipFeedback", "click_submit_feedback", LogAgent.json()
                .add("reason", reason).get());
        dialog.dismiss();
    }
}
