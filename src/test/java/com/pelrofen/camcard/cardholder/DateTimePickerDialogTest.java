/*
 * Drives a DateTimePickerDialog inside a Robolectric activity. The dialog is shown at a moment
 * three days ahead at 14:25, and its positive button must hand that date and time to the callback;
 * its negative button must then reach onCancel. The callback writes into arrays declared outside
 * it, so the test can read what it was given after each click.
 */
package com.pelrofen.camcard.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

    @Test
    public void okReportsTheShownDateAndTimeAndCancelReportsCancel() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup creates it, because an AppCompat activity
        // needs an AppCompat theme to build its window.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        final int[] set = new int[5];
        final boolean[] cancelled = new boolean[1];
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, 0, true,
                new DateTimePickerDialog.DateTimeCallback() {
                    @Override
                    public void onDateTimeSet(DatePicker view, int year, int monthOfYear, int dayOfMonth,
                                              TimePicker timerPicker, int hour, int minutes) {
                        set[0] = year;
                        set[1] = monthOfYear;
                        set[2] = dayOfMonth;
                        set[3] = hour;
                        set[4] = minutes;
                    }

                    @Override
                    public void onCancel() {
                        cancelled[0] = true;
                    }
                });
        Calendar when = Calendar.getInstance();
        // Three days on may cross into the next month or year; the asserts read year, month and
        // day back from the same Calendar, so they hold either way.
        when.add(Calendar.DAY_OF_MONTH, 3);
        when.set(Calendar.HOUR_OF_DAY, 14);
        when.set(Calendar.MINUTE, 25);
        dialog.showAt(when.getTimeInMillis());
        // Runs whatever the show call left queued on the main looper before the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(when.get(Calendar.YEAR), set[0]);
        // The month is compared with Calendar.MONTH, so the callback reports months counted from 0
        // (January is 0), as Android's DatePicker does.
        assertEquals(when.get(Calendar.MONTH), set[1]);
        assertEquals(when.get(Calendar.DAY_OF_MONTH), set[2]);
        assertEquals(14, set[3]);
        assertEquals(25, set[4]);

        dialog.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled[0]);
    }
}
