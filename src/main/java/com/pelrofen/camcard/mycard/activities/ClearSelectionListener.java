/*
 * Dialog button handler that clears the activity's current selection, emptying both the displayed
 * text and the selectedValue field to an empty string.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class ClearSelectionListener implements DialogInterface.OnClickListener {
    final EditCardCompanyActivity activity;

    ClearSelectionListener(EditCardCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedTextView.setText("");
        activity.selectedValue = "";
    }

}
