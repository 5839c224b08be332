/*
 * Shows a full-screen bottom sheet for a limited-time offer to new users. onCreate logs a page
 * view and a show trace, then inflates the layout. It renders hint 2 from an HTML string, strikes
 * hint 3 through and fills the premium function table. Showing and dismissing are handed to
 * DiscountShowListener and DiscountDismissListener. Both listeners receive the dialog itself, so
 * they can reach its package-private fields.
 */
package com.pelrofen.advancedaccount;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelrofen.BCRLite.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.R.id;
import com.pelrofen.camcard.R.layout;
import com.pelrofen.camcard.R.string;
import com.pelrofen.camcard.R.style;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.view.PremiumFuncTableLayout;
import com.pelrofen.view.countdownview.CountDownView;
import com.pelrofen.view.countdownview.SingleDigitCountDownView;

public class VipDiscountDialog extends BottomSheetDialog {

    FrameLayout containerLayout;
    Activity activity;
    TextView tipText;
    View divider;
    LinearLayout contentLayout;
    private TextView hint2Text;
    private TextView hint3Text;
    private PremiumFuncTableLayout premiumFuncTable;
    boolean autoDismiss = true;

    SingleDigitCountDownView countDownView;

    // Built by DiscountShowListener when the dialog shows: the offer's button bar with its countdown.
    View dialogView;
    LinearLayout bottomLayout;
    CountDownView countdown;
    TextView titleView;
    /** Cleared when the user goes on to pay, so the dismissal is not logged as a close. */
    boolean canCancel = true;

    public VipDiscountDialog(@NonNull Activity context) {
        super(context, R.style.AppBottomSheetDialogThemeWhite);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogAgent.pageView("CCNewUserLimitTimeOffer", null);
        LogAgent.trace("CCNewUserLimitTimeOffer","show_limit_time_offer",null);
        setContentView(R.layout.dialog_vip_discount);
        // Makes the window fill the screen instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout = findViewById(R.id.container);
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator);
        hint2Text = findViewById(R.id.tv_hint_2);
        hint2Text.setText(Html.fromHtml(activity.getString(R.string.cc_base_5_7_vip_discount_hint_2)));
        hint3Text = findViewById(R.id.tv_hint_3);
        // setFlags replaces the paint's whole flag set rather than adding one flag to it.
        hint3Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        premiumFuncTable = findViewById(R.id.permium_func_table_layout);
        premiumFuncTable.populate(getContext(), false);

        // The listeners are attached in onCreate, which runs when the dialog is first shown.
        setOnShowListener(new DiscountShowListener(this));
        setOnDismissListener(new DiscountDismissListener(this));

    }

}
