/*
 * Bottom-sheet popup whose title, hint and image come from a card-style JSON document stored in
 * MMKV. onCreate parses that document, takes the texts and the first image URL, fills the views,
 * loads the image with Glide, wires the close and action buttons, and stretches the window to full
 * screen. onUseNowClick logs the click, dismisses the dialog and hands the host activity on.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.cardstyle.RecommendStyle;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;

import logging.AppLog;

public class HomeCaptureCardGiftDialog extends BottomSheetDialog {

    public static final int DEFAULT_VALUE;
    private String[] texts;
    private String imageUrl;
    private TextView titleView;
    private TextView hintView;
    private Button button;
    private ImageView closeView;
    private ImageView benefitView;
    /**
     * Kept for Glide loading and for onUseNowClick, which passes it on after the dialog is
     * dismissed.
     */
    private Activity activity;

    static {
        DEFAULT_VALUE = 0;
    }

    public HomeCaptureCardGiftDialog(@NonNull Activity context) {
        super(context, com.pelrofen.camcardresource.R.style.AppBottomSheetDialogThemeWhite);
        activity = context;
    }

    /**
     * Static, and takes the dialog so a listener can call it. The click is logged before the
     * dismiss.
     */
    public static void onUseNowClick(HomeCaptureCardGiftDialog giftCaptureModel) {
        LogAgent.action("OS_CH", "click_free_scan_use_now_5", null);
        giftCaptureModel.dismiss();
        com.google.firebase.b.d(giftCaptureModel.activity);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelrofen.camcardresource.R.layout.dialog_home_capture_gift_guide);
        // Null when the key is absent; TextUtils.isEmpty covers both null and empty.
        String p = MMKV.defaultMMKV().decodeString("KEY_DATA_CARD_STYLE");

        if (!TextUtils.isEmpty(p)) {
            try {
                // Any parse failure, missing section or empty image array is only logged. texts is
                // assigned before the image lookup, so an empty image array leaves the texts set
                // and imageUrl null.
                JSONObject data = new JSONObject(p);
                RecommendStyle recommendStyle = new RecommendStyle(data);
                RecommendStyle.HomePageCaptureCardResource quota = recommendStyle.home_page_weekly_scan_card_quota_popup_doc;
                texts = quota.text;
                imageUrl = quota.image[0];

            } catch (Exception e) {
                AppLog.e("HomeCaptureCardGiftDialog", e.toString());
            }
        }
        titleView = findViewById(com.pelrofen.camcardresource.R.id.home_dialog_title);
        hintView = findViewById(com.pelrofen.camcardresource.R.id.home_dialog_hint);
        button = findViewById(com.pelrofen.camcardresource.R.id.home_dialog_btn);
        closeView = findViewById(com.pelrofen.camcardresource.R.id.home_dialog_close);
        benefitView = findViewById(com.pelrofen.camcardresource.R.id.home_dialog_benefit_iv);


        // The first text is the title and the second is the hint. A one-element array sets only
        // the title, and fields left unset keep the layout's own text.
        if (texts != null && texts.length >= 1) {
            titleView.setText(texts[0]);
        }
        if (texts != null && texts.length >= 2) {
            hintView.setText(texts[1]);
        }
        // The image view keeps its layout content when no URL was read.
        if (imageUrl != null) {
            Glide.with(activity).load(imageUrl).g(i0.CacheStrategy.DEFAULT).into(benefitView);
        }
        closeView.setOnClickListener(new q7.GiftDialogCloseListener(this, 0));
        button.setOnClickListener(new q7.GiftDialogActionListener(this, 0));
        // Applied after setContentView so the sheet window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
