/*
 * Bottom-sheet dialog that fills the window and opens fully expanded. It forwards each share way
 * the user picks to Util.handleShareWay.
 */
package com.pelrofen.share;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.Util;

import logging.AppLog;

/**
 * 分享弹框
 */
public class ShareBottomDialog extends BottomSheetDialog implements ShareWayListener {

    @Override
    public final void onWaySelected(Consts.Way way) {
        Util.handleShareWay(way);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelrofen.camcard.R.layout.dialog_bottom_share);
        // Called after setContentView so that the dialog window spans the full width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 将dialog展开
        try {
            // The sheet container id comes from the Material library's resources, which is why R
            // here is the Material R while the layout uses the app's R.
            FrameLayout bottomSheet = (FrameLayout) findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            Util.setupShareDialog(null, false);
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("ShareBottomDialog", e.toString());
        }
    }

    /**
     * Protected, so instances come only from subclasses or classes in this package.
     */
    protected ShareBottomDialog(Context context) {
        super(context);
    }

}
