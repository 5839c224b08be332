package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/** The group member chooser's field chooser: the picked field is searched from now on and the results follow. */
class SearchTypeSelectListener implements DialogInterface.OnClickListener {
    private final SelectGroupMembers activity;

    SearchTypeSelectListener(SelectGroupMembers activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.searchType = which;
        dialog.dismiss();
        activity.refreshSearchResults();
    }
}
