/*
 * Opens a date picker when a DateButton is clicked, after forwarding the click to the button's own
 * userClickListener if one is set. The picker starts from the button's stored year, month and day,
 * and DatePickerListener writes a chosen date back.
 */
package com.pelrofen.view;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.views.VisibleFieldDatePicker;

class DateButtonClickListener implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        if (dateButton.userClickListener != null)
            dateButton.userClickListener.onClick(v);
        VisibleFieldDatePicker datepickerdialog = new VisibleFieldDatePicker(dateButton.getContext(), 3,
                new DatePickerListener(this), dateButton.year, dateButton.month, dateButton.day);
        // -2 and -3 are DialogInterface.BUTTON_NEGATIVE and BUTTON_NEUTRAL. The neutral clear
        // button is added only when the button is selected.
        datepickerdialog.setButton(-2, dateButton.getContext().getString(
                R.string.c_btn_capture_cancel), new CancelClickListener2(this));
        if(dateButton.selected){
            datepickerdialog.setButton(-3, dateButton.getContext().getString(
                    R.string.c_msg_logout_clean_data), new ClearTextClickListener(this));
        }
        datepickerdialog.setFieldVisibility(datepickerdialog, dateButton.dateParts);
    }

    DateButtonClickListener(DateButton datebutton)
    {
        super();
        dateButton = datebutton;
    }

    final DateButton dateButton;
}
