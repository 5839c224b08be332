/*
 * Passes the date picked in the dialog to the owner's DateButton via setDate, with the month
 * zero-based as the picker reports it.
 */
package com.pelrofen.view;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DatePickerListener implements DatePickerDialog.OnDateSetListener
{
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        owner.dateButton.setDate(year, monthOfYear, dayOfMonth);
    }

    DatePickerListener(DateButtonClickListener datebuttonclicklistener)
    {
        super();
        owner = datebuttonclicklistener;
    }

    final DateButtonClickListener owner;
}
