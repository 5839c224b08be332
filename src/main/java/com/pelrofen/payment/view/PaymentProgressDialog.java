/*
 * A dialog that shows a payment progress indicator, either a ProgressWheel or a ProgressBar, with
 * an optional message. Settings such as maximum, progress, drawables, message, title and bar size
 * are kept in fields and copied to the views in onCreate, which runs on the first show. After
 * that, setTitle writes to the views directly when a bar exists. onStart and onStop keep the
 * started flag that gates the stored progress value, and show resizes the window on older platform
 * versions.
 */
package com.pelrofen.payment.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.view.ProgressWheel;

import java.text.NumberFormat;

public class PaymentProgressDialog extends Dialog {
    /**
     * progressStyle takes one of these two values and selects which branches of onCreate,
     * setTitle, show and sendProgressUpdate run.
     */
    private static final int STYLE_SPINNER = 0;
    private static final int STYLE_HORIZONTAL = 1;

    private int progressStyle = STYLE_SPINNER;
    private TextView titleView;
    private TextView messageView;
    private ProgressWheel progressWheel;
    private ProgressBar progressBar;
    private int barHeight = 0;
    private int barWidth = 0;
    private Drawable indeterminateDrawable;
    private int maxProgress;
    private boolean useProgressBar;
    private Handler handler;
    private int progressValue;
    private boolean indeterminate;
    private int secondaryProgress;
    /**
     * The constructor limits this formatter to whole percentages, so fractions round to a whole
     * number of percent.
     */
    private NumberFormat percentFormat = NumberFormat.getPercentInstance();
    private Drawable progressDrawable;
    private int progressIncrement;
    private int secondaryProgressIncrement;
    private CharSequence message;
    private CharSequence title;
    private boolean started;

    public PaymentProgressDialog(Context context) {
        super(context);
        percentFormat.setMaximumFractionDigits(0);
        Resources resources = context.getResources();
        // Loaded here so that onCreate can install it on the ProgressBar when one is used.
        indeterminateDrawable = resources.getDrawable(R.drawable.progress_small);
    }

    private void sendProgressUpdate() {
        // Posts message 0 only in horizontal style and only when none is already queued, so a run
        // of updates collapses into one pending message. Nothing is sent while handler is null.
        if (progressStyle == STYLE_HORIZONTAL) {
            if (handler != null && !handler.hasMessages(0)) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (progressStyle == STYLE_SPINNER) {
            View view = inflater.inflate(R.layout.progress_dialog_pay, null);
            // useProgressBar chooses the view. False shows the ProgressWheel found by
            // R.id.progress; true shows the ProgressBar found by android.R.id.progress. The other
            // view keeps whatever visibility the layout gives it.
            if (!useProgressBar) {
                progressWheel = (ProgressWheel) view.findViewById(R.id.progress);
                progressWheel.setVisibility(View.VISIBLE);
            } else {
                progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            messageView = (TextView) view.findViewById(R.id.message);
            setContentView(view);
        }
        // Each stored setting below is copied to the ProgressBar when one exists; with only a
        // ProgressWheel it is left in its field.
        if (maxProgress > 0) {
            if (progressBar != null) {
                progressBar.setMax(maxProgress);
                sendProgressUpdate();
            } else {
                maxProgress = maxProgress;
            }
        }
        if (progressValue > 0) {
            // The stored progress value is applied only while started is true, which onStart sets
            // and onStop clears.
            if (started) {
                if (progressBar != null) {
                    progressBar.setProgress(progressValue);
                    sendProgressUpdate();
                }
            } else {
                progressValue = progressValue;
            }
        }
        if (secondaryProgress > 0) {
            if (progressBar != null) {
                progressBar.setSecondaryProgress(secondaryProgress);
                sendProgressUpdate();
            } else {
                secondaryProgress = secondaryProgress;
            }
        }
        if (progressIncrement > 0) {
            if (progressBar != null) {
                progressBar.incrementProgressBy(progressIncrement);
                sendProgressUpdate();
            } else {
                progressIncrement += progressIncrement;
            }
        }
        if (secondaryProgressIncrement > 0) {
            if (progressBar != null) {
                progressBar.incrementSecondaryProgressBy(secondaryProgressIncrement);
                sendProgressUpdate();
            } else {
                secondaryProgressIncrement += secondaryProgressIncrement;
            }
        }
        if (progressDrawable != null) {
            if (progressBar != null) {
                progressBar.setProgressDrawable(progressDrawable);
            } else {
                progressDrawable = progressDrawable;
            }
        }
        if (indeterminateDrawable != null) {
            if (progressBar != null) {
                progressBar.setIndeterminateDrawable(indeterminateDrawable);
            } else {
                indeterminateDrawable = indeterminateDrawable;
            }
        }
        if (message != null) {
            if (progressBar != null) {
                if (progressStyle == STYLE_HORIZONTAL) {
                    titleView.setText(message);
                } else {
                    messageView.setText(message);
                    messageView.setVisibility(View.VISIBLE);
                }
            } else if (progressWheel != null) {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            } else {
                message = message;
            }
        }
        if (title != null) {
            if (progressBar != null) {
                if (progressStyle == STYLE_HORIZONTAL) {
                    titleView.setText(title);
                }
            } else {
                title = title;
            }
        }
        // A non-zero barHeight replaces the bar's layout params with barWidth by barHeight, using
        // the same dialog_margin2 margin on all four sides.
        if (barHeight != 0) {
            if (progressBar != null) {
                LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(barWidth, barHeight);
                int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_margin2);
                progressParams.setMargins(margin, margin, margin, margin);
                progressBar.setLayoutParams(progressParams);
            }
        }
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            indeterminate = indeterminate;
        }
        // One final update request is made after all settings are applied, before the base
        // onCreate runs.
        sendProgressUpdate();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before a bar exists the title is only stored for onCreate; once it exists, only the
        // horizontal style displays it.
        if (progressBar != null) {
            if (progressStyle == STYLE_HORIZONTAL) {
                titleView.setText(title);
            }
        } else {
            this.title = title;
        }
    }

    @Override
    public void show() {
        super.show();
        // super.show() comes first because the first show runs onCreate, which assigns the
        // messageView read below. Before KitKat, a spinner dialog whose message view is GONE gets
        // a square window with side dialog_height + 2 × dialog_margin3, for example 80 + 2 × 10 =
        // 100 px.
        if (progressStyle != STYLE_HORIZONTAL && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            if (messageView.getVisibility() == View.GONE) {
                int width = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_height);
                wmlp.width = wmlp.height = width + getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_margin3) * 2;
            }
            getWindow().setAttributes(wmlp);
        }
    }
}
