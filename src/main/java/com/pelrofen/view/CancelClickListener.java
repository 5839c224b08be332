package com.pelrofen.view;

import android.view.View;

/**
 * Forwards a click to the owning dialog's cancelClick.
 */
class CancelClickListener implements View.OnClickListener
{
    final AccountSelectDialog dialog;

    CancelClickListener(AccountSelectDialog owner) {
        this.dialog = owner;
    }

    public void onClick(View view) {
        dialog.cancelClick();
    }
}
