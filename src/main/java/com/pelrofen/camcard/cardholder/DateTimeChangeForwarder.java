/*
 * Relays date and time changes from the pickers to DateTimePickerDialog. There, updateDate and
 * updateTime refresh the dialog's calendar and title text. This is the listener the dialog
 * registers on both pickers.
 */
package com.pelrofen.camcard.cardholder;

import android.widget.DatePicker;
import android.widget.TimePicker;

class DateTimeChangeForwarder implements DateTimePickerDialog.DateTimeChangeListener {
    final DateTimePickerDialog dialog;

    DateTimeChangeForwarder(DateTimePickerDialog dateTimePickerDialog) {
        dialog = dateTimePickerDialog;
    }

    public void onDateChanged(DatePicker datePickerView, int year, int month, int day) {
        dialog.updateDate(year, month, day);
    }

    public void onTimeChanged(TimePicker timePickerView, int hourOfDay, int minute) {
        dialog.updateTime(hourOfDay, minute);
    }
}
