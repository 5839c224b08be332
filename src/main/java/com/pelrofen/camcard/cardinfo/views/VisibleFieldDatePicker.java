/*
 * A DatePickerDialog that can hide any of its year, month and day fields. setFieldVisibility finds
 * the three field views and applies the caller's visibility values, then blocks focus, clears the
 * title and shows the dialog itself. On Lollipop and later it finds them by the platform's
 * internal view ids, and on older releases by reflecting on the picker's private fields. onStop is
 * overridden with an empty body, so the superclass stop handling does not run.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;

public class VisibleFieldDatePicker extends DatePickerDialog {

    public VisibleFieldDatePicker(Context context, int themeResId, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onStop() {
        // do nothing
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
    }

    /**
     * mDateFieldVisible holds View visibility constants indexed 0 year, 1 month, 2 day, and needs
     * at least three entries. For example, VISIBLE, VISIBLE, GONE leaves a year and month picker.
     * The dialog passed in is the one changed and shown, not necessarily this instance.
     */
    public void setFieldVisibility(VisibleFieldDatePicker datePickerDialog, int[] mDateFieldVisible) {
        DatePicker datePicker = datePickerDialog.getDatePicker();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getIdentifier returns 0 when the platform defines no such id, and findViewById may
            // find nothing in a given picker layout; either case leaves that field as it is.
            int resId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (resId != 0) {
                View dayPicker = datePicker.findViewById(resId);
                if (dayPicker != null) {
                    dayPicker.setVisibility(mDateFieldVisible[2]);
                }
            }
            resId = Resources.getSystem().getIdentifier("month", "id", "android");
            if (resId != 0) {
                View monthPicker = datePicker.findViewById(resId);
                if (monthPicker != null) {
                    monthPicker.setVisibility(mDateFieldVisible[1]);
                }
            }
            resId = Resources.getSystem().getIdentifier("year", "id", "android");
            if (resId != 0) {
                View yearPicker = datePicker
                        .findViewById(resId);
                if (yearPicker != null) {
                    yearPicker.setVisibility(mDateFieldVisible[0]);
                }
            }
        } else {
            // getDeclaredFields covers only the picker's own class, not its superclasses. Both the
            // picker and spinner field names are tried, so either widget form matches.
            Field[] datePickerDialogFields = datePicker.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDayPicker") || datePickerDialogField.getName().equals("mDaySpinner")) {
                    datePickerDialogField.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = datePickerDialogField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(mDateFieldVisible[2]);
                }

                if (datePickerDialogField.getName().equals("mMonthPicker") || datePickerDialogField.getName().equals("mMonthSpinner")) {
                    datePickerDialogField.setAccessible(true);
                    Object monthPicker = null;
                    try {
                        monthPicker = datePickerDialogField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) monthPicker).setVisibility(mDateFieldVisible[1]);
                }
                if (datePickerDialogField.getName().equals("mYearPicker") || datePickerDialogField.getName().equals("mYearSpinner")) {
                    datePickerDialogField.setAccessible(true);
                    Object yearPicker = null;
                    try {
                        yearPicker = datePickerDialogField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) yearPicker).setVisibility(mDateFieldVisible[0]);
                }
            }
        }
        // Stops any view inside the picker from taking focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // The title is cleared just before showing, and callers need not call show themselves.
        datePickerDialog.setTitle(null);
        datePickerDialog.show();
    }
}
