/*
 * Shows a full-screen bottom sheet that asks the user to pick a feedback reason. onCreate fills
 * the RadioGroup with one radio button per entry of reasonIds, each followed by a thin grey
 * divider. It then hands checked-state changes to FeedbackCheckedListener and the submit tap to
 * FeedbackSubmitListener. Both listeners receive this dialog, which exposes selectedIndex,
 * otherInput and activity as package-private fields.
 */
package com.pelrofen.advancedaccount;

import com.pelrofen.BCRLite.R;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.R.color;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.R.id;
import com.pelrofen.camcard.R.layout;
import com.pelrofen.camcard.R.string;
import com.pelrofen.camcard.R.style;
import com.pelrofen.logagent.LogAgent;

public class VipFeedbackDialog extends BottomSheetDialog {

    final String tag = VipFeedbackDialog.class.getSimpleName();
    private TextView submitButton;
    private RadioGroup feedbackGroup;
    EditText otherInput;
    Activity activity;
    /**
     * Starts at -1, which lies outside the range 0 to 5 of the radio buttons' tags.
     */
    int selectedIndex = -1;

    /**
     * The order here becomes each button's tag index. The sixth entry, at index 5, is the "other"
     * option.
     */
    int[] reasonIds = new int[]{
            R.string.cc_base_5_7_vip_feedback_r1,
            R.string.cc_base_5_7_vip_feedback_r2,
            R.string.cc_base_5_7_vip_feedback_r3,
            R.string.cc_base_5_7_vip_feedback_r4,
            R.string.cc_base_5_7_vip_feedback_r5,
            R.string.cc_base_5_7_vip_feedback_other
    };

    public VipFeedbackDialog(@NonNull Activity context) {
        super(context, R.style.AppBottomSheetDialogThemeWhite);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_feedback);
        LogAgent.pageView("CCVipFeedback", null);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int textColor;
        int backgroundColor;
        // Context.getColor(int) exists only from API 23, so older devices read the color through
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor=activity.getColor(R.color.color_5F5F5F);
            backgroundColor=activity.getColor(R.color.color_e7e7e7);
        } else {
            textColor=activity.getApplicationContext().getResources().getColor(R.color.color_5F5F5F);
            backgroundColor=activity.getApplicationContext().getResources().getColor(R.color.color_e7e7e7);
        }

        feedbackGroup = findViewById(R.id.rg_feedback);
        submitButton = findViewById(R.id.tv_submit);
        otherInput = findViewById(R.id.et_other);

        // Each pass adds two children, a button and a divider, so the six reasons give 12 children
        // with the dividers at the odd positions. The tag i maps a checked button back to its
        // entry in reasonIds.
        for (int i = 0; i < reasonIds.length; i++) {
            RadioButton rb = new RadioButton(activity);
            rb.setTag(i);
            rb.setTextSize(16.0f);
            rb.setText(activity.getString(reasonIds[i]));
            rb.setTextColor(textColor);
            // The height is 98 raw pixels, while the divider height below goes through
            // Util.dp2px.
            rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 98));
            // RadioGroup gives a generated view id to any added RadioButton that has none, and its
            // checked-change callback reports that id, not the tag.
            feedbackGroup.addView(rb);
            View v = new View(activity);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(activity, 2)));
            v.setBackgroundColor(backgroundColor);
            feedbackGroup.addView(v);
        }

        feedbackGroup.setOnCheckedChangeListener(new FeedbackCheckedListener(this));
        submitButton.setOnClickListener(new FeedbackSubmitListener(this));
    }


}
