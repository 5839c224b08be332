/*
 * Checkbox listener on the company editor that clears the departure date when the box is checked.
 */
package com.pelrofen.camcard.mycard.activities;

import android.widget.CompoundButton;

class CompanyCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EditCardCompanyActivity activity;

    CompanyCheckedListener(EditCardCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Checking shows a single space rather than empty text and drops the stored date;
            // unchecking only empties the label and leaves departureDate unchanged.
            this.activity.departureDateView.setText(" ");
            this.activity.departureDate = "";
        } else {
            this.activity.departureDateView.setText("");
        }
    }
}
