/*
 * Selection listener that casts the item to ActionItem, passes it to the owner builder's listener
 * and then dismisses the dialog, so the owner's listener runs while the dialog is still showing.
 */
package com.pelrofen.bottomsheetbuilder;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.bottomsheetbuilder.model.ActionItem;

class DismissingItemClickListener implements SelectionListener {
    final BottomSheetBuilder owner;
    final BottomSheetDialog dialog;

    DismissingItemClickListener(BottomSheetBuilder owner, BottomSheetDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onSelected(Object item) {
        ActionItem i = (ActionItem) item;
        owner.listener.onSelected(i);
        dialog.dismiss();
    }
}
