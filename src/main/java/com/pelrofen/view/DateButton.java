/*
 * A button that holds a year, a zero-based month and a day. It parses them from a digit string,
 * shows them in the locale's date format, and returns them as epoch milliseconds or as a padded
 * numeric string. The constructors attach a fixed click listener, and both parseDate and setDate
 * refresh the shown text.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 显示日期的button
 */
public class DateButton extends Button {
    private View.OnClickListener clickListener = new DateButtonClickListener(
            this);
    /**
     * month is zero-based, as java.util.Date expects: getText adds one and parseDate subtracts
     * one.
     */
    int year = 1984;
    int month = 10;
    int day = 9;
    final int[] dateParts = { 0, 0, 0 };
    boolean selected;
    View.OnClickListener userClickListener;

    public DateButton(Context context) {
        super(context);
        this.setOnClickListener(clickListener);
    }

    public DateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(clickListener);
    }

    public DateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnClickListener(clickListener);
    }

    public long getDateMillis() {
        // The deprecated Date constructor gives local midnight of that day in the default time
        // zone.
        return new Date(year - 1900, month, day).getTime();
    }

    @Override
    public CharSequence getText() {
        // Built from the fields rather than from the displayed text, so it stays in padded numeric
        // form whatever setText showed.
        return String.format("%04d-%02d-%02d", year, month + 1, day);
    }

    @SuppressWarnings("deprecation")
    public void parseDate(String date) {
        if (date == null) {
            date = "19841109";
        }

        // A string shorter than 6 characters throws StringIndexOutOfBoundsException, and one of
        // exactly 6 leaves an empty day that throws NumberFormatException. Both fall back to the
        // defaults.
        date = date.replaceAll("-", "").trim(); // there are - in date string
                                                // and even blank
        try {
            year = Integer.parseInt(date.substring(0, 4));
            month = Integer.parseInt(date.substring(4, 6)) - 1;
            day = Integer.parseInt(date.substring(6));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            year = 1984;
            month = 10;
            day = 9;
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            year = 1984;
            month = 10;
            day = 9;
        }

        // Date normalizes out-of-range parts, so a day of 32 rolls into the next month; the fields
        // are then read back to match what is shown.
        Date d = new Date(year - 1900, month, day);
        this.setText(SimpleDateFormat.getDateInstance().format(d));
        year = d.getYear() + 1900;
        month = d.getMonth();
        day = d.getDate();
    }

    public void setDate(int year2, int month2, int dayOfMonth) {
        year = year2;
        month = month2;
        day = dayOfMonth;
        // Unlike parseDate, this keeps the values passed in even when Date normalizes them for
        // display.
        Date d = new Date(year - 1900, month, day);
        this.setText(SimpleDateFormat.getDateInstance().format(d));
    }

    public void setOnUserClickListener(OnClickListener clickListener2) {
        userClickListener = clickListener2;
    }

    public void setSelectedState(boolean b) {
        selected = b;

    }

}
