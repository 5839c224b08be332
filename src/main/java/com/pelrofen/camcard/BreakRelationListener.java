package com.pelrofen.camcard;

import android.content.DialogInterface;

/** OK of the notice that the relation with the boss has ended: the card editor closes. */
class BreakRelationListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    BreakRelationListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
