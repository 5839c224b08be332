/*
 * Full-screen bottom-sheet dialog offering call, group, note and share rows plus a close icon.
 * Layout and wiring happen in onAttachedToWindow, not in onCreate: the content is set, the sheet
 * is made transparent and expanded, and then the rows get click handlers. Each click forwards to
 * the matching MoreActionListener method and then dismisses, and every dismissal also calls the
 * listener's onDismiss. The call row and its divider appear only when showCall is true.
 */
package com.pelrofen.camcard.main.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.R;

import logging.AppLog;

public class CardHolderMoreActionDialog extends BottomSheetDialog implements View.OnClickListener {
    private LinearLayout callLayout;
    private LinearLayout groupLayout;
    private LinearLayout noteLayout;
    private LinearLayout shareLayout;
    private ImageView closeButton;
    private MoreActionListener listener;
    /**
     * Set once in the constructor and applied to the call row and the phone divider when the views
     * are wired.
     */
    private boolean showCall;
    private View phoneDivider;

    public CardHolderMoreActionDialog(@NonNull Context context, MoreActionListener listener, boolean showCall) {
        super(context, R.style.AppBottomSheetDialogThemeDefault);
        this.listener = listener;
        this.showCall = showCall;
    }

    private void initViews() {
        callLayout = findViewById(R.id.ll_call);
        groupLayout = findViewById(R.id.ll_group);
        noteLayout = findViewById(R.id.ll_note);
        shareLayout = findViewById(R.id.ll_share);
        closeButton = findViewById(R.id.iv_close);
        phoneDivider = findViewById(R.id.v_phone_divider);
        // The close icon is wired too; its id matches no branch in onClick, so it only dismisses.
        View[] layouts = new View[]{callLayout, groupLayout, noteLayout, shareLayout, closeButton};
        for (int i = 0; i < layouts.length; i++) {
            View view = layouts[i];
            view.setOnClickListener(this);
        }
        callLayout.setVisibility(showCall ? View.VISIBLE : View.GONE);
        phoneDivider.setVisibility(showCall ? View.VISIBLE : View.GONE);

        // Runs for every way the dialog closes, so after a row click the listener gets the row
        // callback and then onDismiss. The listener is called without a null check.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The content is set only on attach, so the view lookups in initViews work only from here.
        setContentView(R.layout.dialog_cardholder_more_action);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);

        try {
            // Any exception in these steps skips initViews, leaving the rows without click
            // handlers, and is logged.
            FrameLayout bottomSheet = (FrameLayout) findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(R.color.transparent);
            }
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);//设置默认全部展开
            initViews();
        } catch (Exception ex) {
            ex.printStackTrace();
            String errMsg = ex.toString();
            AppLog.e(CardHolderMoreActionDialog.class.getSimpleName(), errMsg);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_call) {
            listener.onCallClick();
        } else if (i == R.id.ll_note) {
            listener.onNoteClick();
        } else if (i == R.id.ll_share) {
            listener.onShareClick();
        } else if (i == R.id.ll_group) {
            listener.onGroupClick();
        }
        // Runs after any click, including the close icon.
        dismiss();
    }

    public interface MoreActionListener {
        void onCallClick();

        void onNoteClick();

        void onShareClick();

        void onGroupClick();

        void onDismiss();
    }
}
