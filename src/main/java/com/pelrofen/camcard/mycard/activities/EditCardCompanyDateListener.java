/*
 * Date picker callback for the departure date: it stores the chosen day as epoch milliseconds in a
 * String, unchecks the in-job box and shows the date as formatted by CloudUtil with style 1.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.Calendar;

class EditCardCompanyDateListener implements DatePickerDialog.OnDateSetListener {

	final EditCardCompanyActivity activity;
	
	EditCardCompanyDateListener(EditCardCompanyActivity aActivity) {
		activity = aActivity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// Only year, month and day are replaced, so the stored millis keep the current time of
		// day; DatePicker's zero-based month matches Calendar's.
		c.set(year, monthOfYear, dayOfMonth);

		activity.departureDate = c.getTimeInMillis() + "";
		activity.inJobCheck.setChecked(false);
		activity.departureDateView.setText(CloudUtil.formatDate(activity.departureDate, 1));
	}
}
