/*
 * Provides a reusable bottom-sheet dialog fragment whose subclasses supply the layout id and the
 * view setup. onAttach keeps the context. onCreateDialog inflates the content once, calls
 * initViews only on that first inflation, calls setupContent on every dialog build, and sizes the
 * sheet container to two thirds of the screen height. A posted runnable later sets the peek height
 * from the laid-out content. onStart expands the sheet, so behavior must already be assigned by
 * onCreateDialog.
 */
package com.pelrofen.camcard.multiCards;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelrofen.BCRLite.R;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Assigned in onAttach; onCreateDialog inflates with it, so the fragment must be attached
     * before the dialog is built.
     */
    protected Context context;
    protected View contentView;
    protected BottomSheetDialog dialog;
    protected BottomSheetBehavior behavior;

    public abstract void initViews();

    public abstract int getLayoutResId();

    public void setupContent() {
    }

    /**
     * With fullScreen the sheet is hidden through the behavior, which is skipped if no dialog was
     * built yet; otherwise the fragment is dismissed.
     */
    public void hideSheet(boolean fullScreen) {
        if (fullScreen) {
            if (behavior != null) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new BottomSheetDialog(getContext(), getTheme());

        // A retained contentView is reused, so initViews does not run again and the views keep
        // their state across dialog rebuilds.
        if (contentView == null) {
            contentView = View.inflate(context, getLayoutResId(), null);

            initViews();
        }

        setupContent();
        dialog.setContentView(contentView);

        // The behavior belongs to the container that setContentView wrapped around contentView, so
        // this step must come after setContentView.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        behavior.setHideable(true);

        if ((dialog != null)) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: a screen 1920 pixels tall gives a sheet 1280 pixels tall.
            int part = (int) (dm.heightPixels * 2 / 3.0f);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.height = part;
        }

        //动态计算起始高度,防止刚开始显示的高度是半屏
        // (BottomSheetDialog - > BottomSheetBehavior.collapsedOffset = dm.heightPixels - peek)
        contentView.post(new SheetHeightRunnable(this));
        return dialog;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup) contentView.getParent()).removeView(contentView);
    }

    @Override
    public void onStart() {
        super.onStart();
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
