package com.pelrofen.view;

import android.view.View;

/**
 * Forwards a click on the dialog's OK button to its confirm step (confirmSelection).
 */
class CancelClickListener implements View.OnClickListener
{
    final AccountSelectDialog dialog;

    CancelClickListener(AccountSelectDialog owner) {
        this.dialog = owner;
    }

    public void onClick(View view) {
        AccountSelectDialog.confirmSelection(dialog);
    }
}
