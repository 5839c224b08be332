/*
 * Bottom-sheet dialog that shows the contact-add layout at full screen, opens already expanded and
 * logs an analytics action whenever it is dismissed. Errors raised while configuring the sheet are
 * printed and written to AppLog rather than passed on.
 */
package com.pelrofen.cardedit.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.R;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.view.NoScrollGridView;

import logging.AppLog;

public class CardContactAddDialog extends BottomSheetDialog {

    /**
     * Assigned 0 in the static block at the end of the class.
     */
    public final static int DEFAULT_STATE;

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_card_contact_add);
        // The window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                // Fires on every dismissal, whatever closed the sheet.
                LogAgent.action("OS_MyProfile", "click_add_info_close", null);
            }
        });
        try {
            final BottomSheetBehavior from = BottomSheetBehavior.from((FrameLayout) this
                    .findViewById(com.google.android.material.R.id.design_bottom_sheet));
            // Forces the sheet fully open instead of starting collapsed.
            from.setState(BottomSheetBehavior.STATE_EXPANDED);
            final NoScrollGridView gridView = (NoScrollGridView) this
                    .findViewById(R.id.gv_card_contact);
            throw null;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.e("CardContactAddDialog", ex.toString());
        }
    }

    protected CardContactAddDialog(Context context) {
        super(context);
    }

    static {
        DEFAULT_STATE = 0;
    }
}
