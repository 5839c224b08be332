/*
 * A dialog showing an icon, a title, a tip and two text buttons, configured through Builder, whose
 * constructor copies every setting into the dialog's fields. onCreate inflates the layout, fills
 * in only the texts that were given, fixes the window width and routes both buttons to onClick.
 * The left button runs the caller's primary listener and dismisses. The right button runs the
 * secondary listener, opens a web page built from webParam and vipFlag unless skipWeb is set, and
 * then dismisses. The listeners reach onClick only through casts to the GuideDialog listener
 * wrappers.
 */
package com.pelrofen.advancedaccount;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.webview.WebViewActivity;

public class AdvancedAccountDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LeftClickListener leftListener;
    private RightClickListener rightListener;
    /**
     * When true, the right button only runs its listener and dismisses, without opening the web
     * page.
     */
    private boolean skipWeb;
    private boolean vipFlag;
    /**
     * Copied from the builder, where it starts true and has no setter, so the back key can close
     * the dialog.
     */
    private boolean cancelable = true;
    private String webParam;
    /**
     * Applied to the icon even when it was never set, in which case it is 0.
     */
    private int iconRes;
    private String tipText;
    private String titleText;
    private String rightText;
    private String leftText;

    /**
     * Package-private, so dialogs come only from Builder.build(); no method of the dialog changes
     * these fields afterwards.
     */
    AdvancedAccountDialog(Builder builder) {
        super(builder.context, R.style.NoDialogTitle);
        this.context = builder.context;
        this.leftListener = builder.leftListener;
        this.rightListener = builder.rightListener;
        this.skipWeb = builder.skipWeb;
        this.vipFlag = builder.vipFlag;
        this.cancelable = builder.cancelable;
        this.webParam = builder.webParam;
        this.iconRes = builder.iconRes;
        this.tipText = builder.tipText;
        this.titleText = builder.titleText;
        this.rightText = builder.rightText;
        this.leftText = builder.leftText;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id.
        int id = v.getId();
        // The left listener must be a GuideDialogPrimaryListener, or the cast throws. It runs
        // before the dialog is dismissed; a caller may give it no listener of its own.
        if (id == R.id.vip_dialog_left_TextView) {
            if (leftListener != null && ((GuideDialogPrimaryListener) leftListener).listener != null) {
                ((GuideDialogPrimaryListener) leftListener).listener.onClick(null);
            }
            dismiss();
        }
        if (id == R.id.vip_dialog_right_TextView) {
            // Like the left button, the right listener must be a GuideDialogSecondaryListener or
            // this cast throws.
            if (rightListener != null && ((GuideDialogSecondaryListener) rightListener).listener != null) {
                ((GuideDialogSecondaryListener) rightListener).listener.onClick(null);
            }

            if (!skipWeb) {
                // The URL comes from the webParam given to the Builder constructor together with
                // vipFlag.
                String url = AppUrls.buildVipUrl(context, webParam, vipFlag);
                WebViewActivity.startWithMoreMenu(getContext(), url, false);
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_advanced_account_layout);

        ImageView iconImage = findViewById(R.id.vip_dialog_icon_ImageView);
        TextView titleTextView = findViewById(R.id.vip_dialog_title_TextView);
        TextView tipTextView = findViewById(R.id.vip_dialog_tip_one_TextView);

        TextView rightTextView = findViewById(R.id.vip_dialog_right_TextView);
        TextView leftTextView = findViewById(R.id.vip_dialog_left_TextView);

        // Each text is set only when it is non-empty, so an unset (null) or empty value leaves
        // whatever the layout defines.
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftTextView.setText(leftText);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleTextView.setText(titleText);
        }
        // Unlike the texts, the icon is always applied.
        iconImage.setImageResource(iconRes);

        if (!TextUtils.isEmpty(tipText)) {
            tipTextView.setText(tipText);
        }
        rightTextView.setOnClickListener(this);
        leftTextView.setOnClickListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Util.dip2px(context, 270f) sets the window width; the height keeps the window's existing
        // value.
        params.width = Util.dip2px(context, 270f);
        getWindow().setAttributes(params);
        setCancelable(cancelable);
        // The dismiss listener takes no action on close.
        setOnDismissListener(new DialogDismissListener(this));
        getWindow().setBackgroundDrawableResource(R.drawable.shape_bg_rec_corner_8);
    }

    /**
     * Empty marker type; onClick casts a left listener to GuideDialogPrimaryListener to reach its
     * inner listener.
     */
    public interface LeftClickListener {

    }

    public interface RightClickListener {

    }

    /**
     * Collects the dialog's settings. webParam is fixed by the constructor, and each setter
     * returns the builder for chaining. Unset texts stay null and unset flags stay false.
     */
    public static final class Builder {
        private Context context;
        private boolean vipFlag;
        private boolean skipWeb;
        private boolean cancelable = true;
        private String webParam;
        private int iconRes;
        private String tipText;
        private String titleText;
        private String rightText;
        private String leftText;
        private RightClickListener rightListener;
        private LeftClickListener leftListener;

        public Builder(Context context, String webParam) {
            this.context = context;
            this.webParam = webParam;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setTipText(String tipText) {
            this.tipText = tipText;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setLeftListener(LeftClickListener l) {
            this.leftListener = l;
            return this;
        }

        public Builder setSkipWeb(boolean skipWeb) {
            this.skipWeb = skipWeb;
            return this;
        }

        public Builder setRightListener(RightClickListener l) {
            this.rightListener = l;
            return this;
        }

        public Builder setVipFlag(boolean vipFlag) {
            this.vipFlag = vipFlag;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values.
         */
        public AdvancedAccountDialog build() {
            return new AdvancedAccountDialog(this);
        }
    }
}
