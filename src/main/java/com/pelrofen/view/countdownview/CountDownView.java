/*
 * Builds a horizontal row of text boxes for hours, minutes, seconds and tenths with separators
 * between them. start cancels any running CountDownTimer, then either shows zero and calls finish
 * at once or runs a new timer ticking every 100 ms, each tick writing the remaining time through
 * showTime. The timer's onFinish shows zero, drops the timer and calls finish. stop and detaching
 * from the window cancel the timer, so a countdown cut short does not report its end.
 */
package com.pelrofen.view.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down to zero as hours : minutes : seconds . tenths, each number in its own box, and tells
 * its listener when the time is up.
 */
public class CountDownView extends LinearLayout {

    /** Called once when a countdown reaches zero. */
    public interface CountdownFinishCallback {
        void onFinish(CountDownView countDownView);
    }

    private final TextView hours;
    private final TextView minutes;
    private final TextView seconds;
    private final TextView millis;
    /**
     * The separators in order: between hours and minutes, between minutes and seconds, and before
     * the tenths.
     */
    private final TextView[] suffixes = new TextView[3];
    /**
     * Null while no countdown runs; set by start, cleared by stop and by the timer's own onFinish.
     */
    private CountDownTimer timer;
    private CountdownFinishCallback callback;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The order of the addText calls is the left-to-right order of the row.
        hours = addText("00");
        suffixes[0] = addText(":");
        minutes = addText("00");
        suffixes[1] = addText(":");
        seconds = addText("00");
        suffixes[2] = addText(".");
        millis = addText("0");
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        addView(view);
        return view;
    }

    /**
     * The tenths box is styled only through setMillisTextColor and setMillisBackground.
     */
    public void setTimeTextColor(int color) {
        hours.setTextColor(color);
        minutes.setTextColor(color);
        seconds.setTextColor(color);
    }

    public void setTimeBackground(int resId) {
        hours.setBackgroundResource(resId);
        minutes.setBackgroundResource(resId);
        seconds.setBackgroundResource(resId);
    }

    public void setMillisTextColor(int color) {
        millis.setTextColor(color);
    }

    public void setMillisBackground(int resId) {
        millis.setBackgroundResource(resId);
    }

    public void setSuffixTextColor(int color) {
        for (TextView suffix : suffixes) {
            suffix.setTextColor(color);
        }
    }

    public void setOnCountdownEndListener(CountdownFinishCallback callback) {
        this.callback = callback;
    }

    /** Starts counting down the given milliseconds; none left ends the countdown at once. */
    public void start(long millisLeft) {
        // Stopping first means a second start replaces the running countdown instead of running
        // two timers that write the same boxes.
        stop();
        // Zero or negative time calls the listener synchronously, inside start.
        if (millisLeft <= 0) {
            showTime(0);
            finish();
            return;
        }
        showTime(millisLeft);
        // A 100 ms tick matches the tenths digit, the smallest unit shown.
        timer = new CountDownTimer(millisLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showTime(0);
                // Cleared before finish, so a callback that calls start or stop finds no timer
                // running.
                timer = null;
                finish();
            }
        };
        timer.start();
    }

    public void startCountDown(long millisLeft) {
        start(millisLeft);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void finish() {
        if (callback != null) {
            callback.onFinish(this);
        }
    }

    private void showTime(long millisLeft) {
        // Example: 3,723,456 ms gives 3723 s, so hours 3723 / 3600 = 01, minutes 3723 / 60 % 60 =
        // 02, seconds 3723 % 60 = 03, tenths 456 / 100 = 4, shown as 01:02:03.4; hours past 99
        // take more than two digits.
        long totalSeconds = millisLeft / 1000;
        hours.setText(String.format(Locale.US, "%02d", totalSeconds / 3600));
        minutes.setText(String.format(Locale.US, "%02d", totalSeconds / 60 % 60));
        seconds.setText(String.format(Locale.US, "%02d", totalSeconds % 60));
        millis.setText(String.valueOf(millisLeft % 1000 / 100));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps the timer from updating detached views or calling the listener
        // after the view is gone.
        stop();
        super.onDetachedFromWindow();
    }
}
