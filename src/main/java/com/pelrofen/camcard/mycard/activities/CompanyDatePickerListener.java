/*
 * Date-picker callback that records the chosen date as the departure date on the company edit
 * screen and shows it formatted.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.Calendar;

class CompanyDatePickerListener implements DatePickerDialog.OnDateSetListener {
   final EditCardCompanyActivity activity;

   CompanyDatePickerListener(EditCardCompanyActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
      Calendar calendar = Calendar.getInstance();
      // The month is zero-based as the picker gives it. Hour, minute and second keep the current
      // time of day, because only the date fields are set.
      calendar.set(year, month, dayOfMonth);
      EditCardCompanyActivity editActivity = this.activity;
      // Stored as epoch milliseconds in decimal string form, which is the form later passed to
      // CloudUtil.formatDate.
      editActivity.departureDate = "" + calendar.getTimeInMillis();
      editActivity.inJobCheck.setChecked(false);
      editActivity.departureDateView.setText(CloudUtil.formatDate(this.activity.departureDate, 1));
   }
}
