package com.pelrofen.view;

import android.view.View;

/**
 * Forwards a click on the dialog's cancel button to its skip step (skipSelection).
 */
class ActionClickListener implements View.OnClickListener {
    final AccountSelectDialog owner;
    ActionClickListener(AccountSelectDialog dialog)
    {
        super();
        owner = dialog;

    }
    public void onClick(View v) {
        AccountSelectDialog.skipSelection(owner);
    }

}
