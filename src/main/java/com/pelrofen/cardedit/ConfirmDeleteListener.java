package com.pelrofen.cardedit;

import android.content.DialogInterface;
import android.view.View;

import com.pelrofen.cardedit.view.CardInfoFieldsView;
import com.pelrofen.logagent.LogAgent;

/**
 * Positive button of the delete-field dialog: the field is marked deleted and hidden; it stays in
 * the fragment's list so that saving removes its data row.
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final CardFieldsEditFragment fragment;
    final CardInfoFieldsView fieldsView;

    ConfirmDeleteListener(CardFieldsEditFragment fragment, CardInfoFieldsView fieldsView) {
        this.fragment = fragment;
        this.fieldsView = fieldsView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LogAgent.action("CCMyCardEditOS", "click_delete_fields_confirm",
                LogAgent.json().add("fields", fieldsView.getContactType().name()).get());
        fieldsView.setDelete(true);
        fieldsView.setVisibility(View.GONE);
    }
}
