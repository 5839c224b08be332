/*
 * Shows a copy dialog for a long-pressed company field. The title and the copied text come from
 * the tag stored under the owner's longClickId key.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

    class CompanyLongClickListener implements View.OnLongClickListener {

    final CardCompanyInfoView view;

    CompanyLongClickListener(CardCompanyInfoView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        String text = (String) v.getTag(view.longClickId);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.context);
        dialogBuilder.setTitle(text);
        dialogBuilder.setItems(new String[]{view.context.getString(R.string.c_copy)},
                new CompanyCopyListener(this, text));
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // Returning false leaves the long press unconsumed, so the framework may still treat the
        // release as a click on the same view.
        return false;
    }
}
