/*
 * Records the picked date as the activity's entrance date, stored as epoch-millisecond text, and
 * shows it formatted by CloudUtil.formatDate with 0.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.Calendar;

final class EducationDateSetListener2 implements DatePickerDialog.OnDateSetListener {
	
	final EditCardEducationActivity activity;
	
	EducationDateSetListener2(EditCardEducationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int y, int m, int d) {
		Calendar cal = Calendar.getInstance();
		// Calendar.getInstance starts at the current moment, so the time of day when the date is
		// picked stays in the stored millis.
		cal.set(y, m, d);
		activity.entranceDate = ""+cal.getTimeInMillis();
		activity.entranceView.setText(CloudUtil.formatDate(activity.entranceDate, 0));
	}
}
