/*
 * Changes DisplayResultActivity's views for three message codes. Success hides the loader, shows a
 * check icon and the finished title in the main color, and refreshes VIP info. Pending and handing
 * look the same: a clock icon plus the check-later text. Any other code is ignored.
 */
package com.pelrofen.advancedaccount;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelrofen.BCRLite.R;

import app.util.AppUtils;

class ResultHandler extends Handler {

    static final int SHOW_RESULT_SUCC = 1;
    static final int SHOW_RESULT_PENDING = 2;
    static final int SHOW_RESULT_HANDING = 3;

    /**
     * handleMessage reads this activity's view fields, which must be assigned before any message
     * is handled.
     */
    final DisplayResultActivity activity;

    ResultHandler(DisplayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_RESULT_SUCC: {
                activity.loadingView.setVisibility(View.GONE);
                activity.statusIcon.setVisibility(View.VISIBLE);
                activity.statusIcon.setImageResource(R.drawable.ic_check_72);
                activity.titleText.setText(activity.getString(R.string.mp_a_msg_payment_finish));
                AppUtils.setTextColorRes(activity, R.color.mp_main_color, activity.titleText);
                // Refreshes VIP info only on success, so a pending result leaves it unchanged.
                VipAccountManager.getInstance(activity.getApplication()).refreshVipInfo(activity);
                break;
            }
            case SHOW_RESULT_PENDING: {
                activity.loadingView.setVisibility(View.GONE);
                activity.statusIcon.setVisibility(View.VISIBLE);
                activity.statusIcon.setImageResource(R.drawable.ic_time_72);
                activity.checkLaterText.setVisibility(View.VISIBLE);
                break;
            }
            case SHOW_RESULT_HANDING: {
                activity.loadingView.setVisibility(View.GONE);
                activity.statusIcon.setVisibility(View.VISIBLE);
                activity.statusIcon.setImageResource(R.drawable.ic_time_72);
                activity.checkLaterText.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
