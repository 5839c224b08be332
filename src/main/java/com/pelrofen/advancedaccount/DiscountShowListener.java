/*
 * Builds the discount dialog's content each time it is shown: it inflates the button view, adds a
 * styled countdown to its bottom layout, pins the view to the bottom of the dialog's container and
 * starts the countdown from the time left in the offer window. The views it creates are stored in
 * fields of the dialog, which the dismiss listener and the try-free listener later read. When the
 * countdown ends, the nested callback closes the dialog, and a tap on the title starts payment.
 * Any failure during setup is printed and logged, and the dialog stays open without its content.
 */
package com.pelrofen.advancedaccount;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.view.countdownview.CountDownView;


class DiscountShowListener implements DialogInterface.OnShowListener {
    final VipDiscountDialog dialog;

    DiscountShowListener(VipDiscountDialog discountDialog) {
        dialog = discountDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        try {
            dialog.dialogView = dialog.getLayoutInflater().inflate(
                    R.layout.view_vip_discount_btn, null);
            dialog.bottomLayout = (LinearLayout) dialog.dialogView
                    .findViewById(R.id.view_single_digit);

            // The dismiss listener calls stop() on this field, so the countdown is set here before
            // the dialog can be closed through it.
            dialog.countdown = new CountDownView(dialog.activity);
            dialog.countdown
                    .setSuffixTextColor(ContextCompat.getColor(dialog.activity, R.color.color_212121_30));
            dialog.countdown
                    .setTimeTextColor(ContextCompat.getColor(dialog.activity, R.color.color_5F5F5F));
            dialog.countdown.setTimeBackground(R.drawable.shape_countdown_num);
            dialog.countdown
                    .setMillisTextColor(ContextCompat.getColor(dialog.activity, R.color.color_fe881a));
            dialog.countdown.setMillisBackground(R.drawable.shape_countdown_mills);
            dialog.bottomLayout.addView(dialog.countdown);

            dialog.titleView = (TextView) dialog.dialogView
                    .findViewById(R.id.tv_vip_try_free);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Bottom gravity places the inflated view at the bottom of the container it is added
            // to below.
            lp.gravity = Gravity.BOTTOM;
            dialog.dialogView.setLayoutParams(lp);

            // The offer runs out one day after the user's first login
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(dialog.activity);
            // The key is per user, built from the stored prefix plus the current user's ID; with
            // no saved value the time defaults to 0.
            long firstStartTime = sp.getLong("KEY_FIRST_LOGIN_TIME"
                    + TianShuAPI.getUserInfo().getUserID(), 0);
            // Example: first login at time T and now T + 6 h gives leftTime = 24 h − 6 h = 18 h;
            // with the default of 0 the result is far below zero.
            long leftTime = DateUtils.DAY_IN_MILLIS + firstStartTime
                    - System.currentTimeMillis();
            dialog.countdown.start(leftTime);
            dialog.countdown.setOnCountdownEndListener(new CountdownDismissListener(
                    DiscountShowListener.this));

            dialog.containerLayout.addView(dialog.dialogView);

            dialog.titleView.setOnClickListener(new DiscountTryFreeListener(
                    DiscountShowListener.this));

        } catch (Exception e) {
            e.printStackTrace();
            Util.error("VipDiscountDialog", e.toString());
        }
    }

    /**
     * Ends the limited-time offer: when its countdown runs out, the dialog closes (unless its
     * activity is already going away).
     */
    static class CountdownDismissListener implements CountDownView.CountdownFinishCallback {
        final DiscountShowListener owner;

        CountdownDismissListener(DiscountShowListener showListener) {
            owner = showListener;
        }

        @Override
        public void onFinish(CountDownView countDownView) {
            // Dismisses only while the activity is still running and the dialog is still on
            // screen, so a late countdown end does not touch a window that is already gone.
            if (!Util.isActivityFinished(owner.dialog.activity) && owner.dialog.isShowing()) {
                owner.dialog.dismiss();
            }
        }
    }
}
