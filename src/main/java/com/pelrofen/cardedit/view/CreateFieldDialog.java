/*
 * A bottom sheet dialog that fills the window and opens fully expanded, then looks up its title,
 * save, logo and field views; its field-change callbacks do nothing.
 */
package com.pelrofen.cardedit.view;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.R;
import com.pelrofen.cardedit.PersonalInfoManager;

import callback.FieldChangeListener;

public class CreateFieldDialog extends BottomSheetDialog implements FieldChangeListener {

    /**
     * Protected, so only subclasses and classes in this package can create it.
     */
    protected CreateFieldDialog(Context context) {
        super(context);
    }

    @Override
    protected final void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.dialog_create_field);
        // The window is sized after setContentView, stretching the sheet to the full screen in
        // both directions.
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // A no-op DismissListener is installed, so dismissing triggers no extra work.
        setOnDismissListener(new DismissListener());
        try {
            // STATE_EXPANDED opens the sheet at full height instead of its collapsed peek height;
            // any Exception from this or from initViews is printed and swallowed, so onCreate
            // returns normally.
            BottomSheetBehavior.from((FrameLayout) findViewById(com.google.android.material.R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
            initViews();
            throw null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView save = (TextView) findViewById(R.id.tv_save);
        ImageView logo = (ImageView) findViewById(R.id.iv_logo);
        TextView displayTitle = (TextView) findViewById(R.id.tv_display);
        LinearLayout fieldsContainer = (LinearLayout) findViewById(R.id.ll_fields);
        PersonalInfoManager.getFieldTitle(null);
        // always ends with a NullPointerException, caught in onCreate
        throw null;
    }

    @Override
    public final void onFieldUpdated(String oldField, String newField) {
        // intentionally left as empty
    }

    @Override
    public final void onFieldChanged(String field, boolean add) {
        // intentionally left as empty
    }
}
