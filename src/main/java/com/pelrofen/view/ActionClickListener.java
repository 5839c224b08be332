package com.pelrofen.view;

import android.view.View;

/**
 * Forwards a click to the owning dialog's headerClick.
 */
class ActionClickListener implements View.OnClickListener {
    final AccountSelectDialog owner;
    ActionClickListener(AccountSelectDialog dialog)
    {
        super();
        owner = dialog;

    }
    public void onClick(View v) {
        owner.headerClick();
    }

}
