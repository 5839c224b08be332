/*
 * An alert dialog holding a date picker and a time picker, with a title that shows the chosen date
 * and time as two formatted lines. showAt seeds both pickers from a timestamp and shows the
 * dialog. Picker changes come back through DateTimeChangeForwarder into updateDate and updateTime,
 * which set the shared calendar and rebuild the title. The OK and cancel buttons report to a
 * DateTimeCallback, and the saved instance state keeps the picker values when the dialog is
 * recreated.
 */
package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

import java.text.DateFormat;
import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener {

    /**
     * Joins both picker listener interfaces so that one object can be registered on both the date
     * picker and the time picker.
     */
    interface DateTimeChangeListener extends DatePicker.OnDateChangedListener,
            TimePicker.OnTimeChangedListener {

    }

    /**
     * On OK, receives the picked values read straight from the pickers; on cancel, receives a
     * cancel notice.
     */
    public static interface DateTimeCallback {
        public void onDateTimeSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth, TimePicker timerPicker, int hour, int minutes);

        public void onCancel();
    }

    private final Calendar calendar;
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private int year;
    private int month;
    private int day;
    int hour;
    int minute;
    DateTimePickerDialog.DateTimeCallback callback;
    boolean is24Hour;
    String dateText;
    String timeText;
    DateTimePickerDialog.DateTimeChangeListener changeListener = new DateTimeChangeForwarder(
            this);

    public DateTimePickerDialog(Context context, long date, boolean is24Hour,
                                DateTimePickerDialog.DateTimeCallback callback) {
        super(context);
        CharSequence ok = context.getText(R.string.button_ok);
        setButton(AlertDialog.BUTTON_POSITIVE, ok, this);
        final CharSequence cancle = context.getText(R.string.cancle_button);
        setButton(AlertDialog.BUTTON_NEGATIVE, cancle, this);
        setTitle(" ");
        this.is24Hour = is24Hour;
        this.callback = callback;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_time_picker_dialog, null);

        // The dialog_margin dimension pads the view on the left and right only.
        int two = context.getResources().getDimensionPixelOffset(
                R.dimen.dialog_margin);
        setView(view, two, 0, two, 0);
        // The date line uses the JVM's full-style date format. The time line follows the device's
        // 12- or 24-hour setting through android.text.format.DateFormat.
        dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        calendar = Calendar.getInstance();
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        long now = System.currentTimeMillis();
        // On API 16 and above, setMinDate bars dates before the current moment. Any exception it
        // throws is printed and the dialog is still built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                datePicker.setMinDate(now);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a callback, the buttons do nothing beyond the dialog's own dismissal.
        if (this.callback == null) {
            return;
        }

        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Clearing focus first makes the date picker commit any text still being typed into
            // its fields, so the values read below include it.
            this.datePicker.clearFocus();
            // The month is passed zero-based, as the picker gives it; for example, 0 means
            // January.
            this.callback.onDateTimeSet(this.datePicker, this.datePicker
                            .getYear(), this.datePicker.getMonth(),
                    this.datePicker.getDayOfMonth(), this.timePicker,
                    this.timePicker.getCurrentHour(), this.timePicker
                            .getCurrentMinute());
        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
            this.callback.onCancel();
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the keys written by onSaveInstanceState. Missing int keys give 0, and a
        // missing is24hour gives false.
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        // changeListener must be registered again here, because init replaces the picker's date
        // listener.
        this.datePicker.init(year, month, day, this.changeListener);
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        this.timePicker.setCurrentHour(hour);
        this.timePicker.setCurrentMinute(minute);
        this.timePicker.setIs24HourView(savedInstanceState
                .getBoolean("is24hour"));
        this.timePicker.setOnTimeChangedListener(this.changeListener);
        updateTime(hour, minute);
        updateDate(year, month, day);

    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("year", this.datePicker.getYear());
        state.putInt("month", this.datePicker.getMonth());
        state.putInt("day", this.datePicker.getDayOfMonth());
        state.putInt("hour", this.timePicker.getCurrentHour());
        state.putInt("minute", this.timePicker.getCurrentMinute());
        state.putBoolean("is24hour", this.timePicker.is24HourView());
        return state;
    }

    /**
     * A date of zero or less means now. For example, showAt(0) at 14:05 opens the pickers on today
     * at 14:05.
     */
    public void showAt(long date) {
        if (date <= 0) {
            date = System.currentTimeMillis();
        }
        this.calendar.setTimeInMillis(date);
        this.year = this.calendar.get(Calendar.YEAR);
        this.month = this.calendar.get(Calendar.MONTH);
        this.day = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = this.calendar.get(Calendar.MINUTE);
        updateDateTime(this.year, this.month, this.day, this.hour, this.minute);
        // init sets the date and attaches changeListener in one call. The time picker needs its
        // listener set separately.
        this.datePicker.init(this.year, this.month, this.day,
                this.changeListener);
        this.timePicker.setIs24HourView(this.is24Hour);
        this.timePicker.setCurrentHour(this.hour);
        this.timePicker.setCurrentMinute(this.minute);
        this.timePicker.setOnTimeChangedListener(this.changeListener);
        super.show();
    }

    private void updateDateTime(int year, int month, int day, int hour,
                                int minute) {
        updateTime(hour, minute);
        updateDate(year, month, day);
    }

    /**
     * The month is zero-based, as in Calendar. The title keeps the current timeText as its second
     * line.
     */
    void updateDate(int year, int month, int day) {
        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, month);
        this.calendar.set(Calendar.DATE, day);
        this.dateText = dateFormat.format(calendar.getTime());
        super.setTitle(dateText + "\n" + timeText);
    }

    /**
     * The hour runs from 0 to 23, as HOUR_OF_DAY. The title keeps the current dateText as its
     * first line.
     */
    void updateTime(int hour, int minute) {
        this.calendar.set(Calendar.HOUR_OF_DAY, hour);
        this.calendar.set(Calendar.MINUTE, minute);
        this.timeText = this.timeFormat.format(this.calendar.getTime());
        super.setTitle(dateText + "\n" + timeText);
    }

    @Override
    protected void onStop() {
    }

}
