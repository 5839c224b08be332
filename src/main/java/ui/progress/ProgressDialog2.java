/*
 * Dialog that shows one of two layouts: a spinner or progress bar with a message, or, for style 1,
 * a bar with a title and with number and percent texts. Views exist only after onCreate. Until
 * then, each setter stores its value in a field, and onCreate builds the layout for the style and
 * replays the stored values. In style 1, progress changes post a message to ProgressHandler, which
 * redraws the number and percent. onStart and onStop track whether the dialog is showing, and
 * setProgress uses that to decide where a value goes.
 */
package ui.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

public class ProgressDialog2 extends Dialog {



    /**
     * 0 selects the spinner or plain bar layout and 1 the bar with number and percent; it must be
     * set before onCreate runs.
     */
    private int style = 0;

    /**
     * True between onStart and onStop.
     */
    private boolean shown;
    private boolean indeterminate;

    /**
     * Created in onCreate for style 1 only; scheduleUpdate does nothing while it is null.
     */
    private Handler handler;
    ProgressBar progressBar;
    private ProgressWheel progressWheel;
    /**
     * progress, secondaryProgress, max, the increments and the drawables hold values set before
     * the bar exists, for onCreate to apply.
     */
    private int progress;
    private int secondaryProgress;
    private int max;
    private int increment;
    private int secondaryIncrement;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence message;
    /**
     * Chooses a horizontal bar over the wheel in the non-style-1 layout; only onCreate reads it.
     */
    private boolean horizontal;
    private CharSequence title;
    private TextView titleView;
    /**
     * Bar size stored by setSize; onCreate applies it only when height is non-zero.
     */
    private int height = 0;
    private int width = 0;

    /**
     * Package-visible so that ProgressHandler can update them.
     */
    TextView numberView;
    TextView percentView;
    String progressFormat;
    NumberFormat percentFormat;
    private BackListener backListener;
    private TextView messageView;




    /**
     * Sets the default number formats and a default indeterminate drawable, which onCreate
     * applies.
     */
    public ProgressDialog2(Context context) {
        super(context);

        initFormats();

        indeterminateDrawable = context.getResources().getDrawable(R.drawable.progress_small);
    }



    /**
     * super runs first, which cancels the dialog when it is cancelable; the listener is told
     * afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (backListener != null) {
            backListener.onBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Style 1 uses the layout with title, number and percent views, and gets the handler that
        // refreshes them.
        if (style == 1) {
            handler = new ProgressHandler(this);
            View view = inflater.inflate(R.layout.alert_dialog_progress, null);
            progressBar = (ProgressBar)view.findViewById(R.id.progress);
            numberView = (TextView)view.findViewById(R.id.progress_number);
            percentView = (TextView)view.findViewById(R.id.progress_percent);
            titleView = (TextView)view.findViewById(R.id.dialog_title_tv);
            setContentView(view);
        } else {
            View view = inflater.inflate(R.layout.progress_dialog, null);
            // Only the chosen widget is made visible and stored, so the other field stays null.
            if (!horizontal) {
                progressWheel = (ProgressWheel)view.findViewById(R.id.progress);
                progressWheel.setVisibility(View.VISIBLE);
            } else {
                progressBar = (ProgressBar)view.findViewById(android.R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            messageView = (TextView)view.findViewById(R.id.message);
            setContentView(view);
        }

        // Stored values are replayed from here on. When only the wheel exists, setters that need
        // the bar store their values again.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0 && progressBar != null) {
            progressBar.setProgress(progress);
            scheduleUpdate();
        }
        if (secondaryProgress > 0) {
            if (progressBar != null) {
                progressBar.setSecondaryProgress(secondaryProgress);
                scheduleUpdate();
            }
            else {
                this.secondaryProgress = secondaryProgress;
            }
        }
        if (increment > 0) {
            if (progressBar != null) {
                progressBar.incrementProgressBy(increment);
                scheduleUpdate();
            }
            else {
                this.increment+=increment;
            }
        }
        if (secondaryIncrement > 0) {
            if (progressBar != null) {
                progressBar.incrementSecondaryProgressBy(secondaryIncrement);
                scheduleUpdate();
            }
            else {
                this.secondaryIncrement+=secondaryIncrement;
            }
        }
        if (progressDrawable != null) {
            if (progressBar != null) {
                progressBar.setProgressDrawable(progressDrawable);
            }
            else {
                this.progressDrawable=progressDrawable;
            }
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        // For style 1, both message and title go to titleView, and since setTitle runs afterwards,
        // a stored title replaces the message.
        if (message != null) {
            setMessage(message);
        }
        if(title != null) {
            setTitle(title);
        }

        // The size from setSize applies only to the bar, with dialog_margin2 on every side.
        if (height != 0 && progressBar != null) {
            LinearLayout.LayoutParams params;

            params = new LinearLayout.LayoutParams(width, height);

            int margin = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.dialog_margin2);

            params.setMargins(margin, margin, margin, margin);
            progressBar.setLayoutParams(params);
        }

        setIndeterminate(indeterminate);
        // Posts one initial refresh so that style 1 shows the replayed progress; other styles
        // ignore it.
        scheduleUpdate();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    /**
     * Only style 1 has a title view. With a bar in another style the title is not shown; before
     * the bar exists, it is stored for onCreate.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (progressBar != null) {
            if (style == 1) {
                titleView.setText(title);
            }
        }
        else {
            this.title = title;
        }
    }

    /**
     * For styles other than 1 on API 19 and lower, a dialog with no visible message is sized to a
     * square of dialog_height plus dialog_margin3 on each side. This runs after super.show(),
     * which creates the window and messageView.
     */
    @Override
    public void show() {
        super.show();
        if (style == 1) {
        } else {
            if (Build.VERSION.SDK_INT <= 19) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();

                if (messageView.getVisibility() == View.GONE) {
                    int widthAndHeight = getContext().getResources().getDimensionPixelOffset(
                            R.dimen.dialog_height);
                    int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_margin3);
                    lp.height = lp.width = widthAndHeight + margin * 2;
                }

                getWindow().setAttributes(lp);

            }
        }
    }

    public interface BackListener {
        void onBack();
    }

    public void setBackListener(BackListener listener) {
        backListener = listener;
    }

    public void setHorizontal(boolean isHorizontal) {
        horizontal = isHorizontal;
    }

    /**
     * onCreate reads the style once, when the dialog is first shown, so it must be set before
     * that.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /** 1 is the bar with number and percent, as setStyle. */
    public void setProgressStyle(int style) {
        setStyle(style);
    }

    public void setLoadingText(CharSequence text) {
        setMessage(text);
    }

    public void showLoading() {
        show();
    }

    public void dismissLoading() {
        dismiss();
    }

    public void start() {
        show();
    }

    public void stop() {
        dismiss();
    }

    /**
     * Only passes the context to the constructor; options are set on the dialog it returns.
     */
    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ProgressDialog2 build() {
            return new ProgressDialog2(context);
        }
    }

    /**
     * Called before onCreate, so the title, message and indeterminate flag are stored and applied
     * when show() creates the views. setCancelable(false) keeps the back key from cancelling it.
     */
    public static ProgressDialog2 showProgressDialog(Context context,
            CharSequence title, CharSequence message, boolean indeterminate) {

        ProgressDialog2 dialog = new ProgressDialog2(context);

        dialog.setTitle(title);
        dialog.setMessage(message);

        if (dialog.progressBar != null) {
            dialog.progressBar.setIndeterminate(indeterminate);
        }
        else {
            dialog.indeterminate=indeterminate;
        }

        dialog.setCancelable(false);

        dialog.setOnCancelListener(null);
        dialog.show();

        return dialog;
    }

    /**
     * While the dialog is shown, the value goes straight to the bar and a refresh is scheduled;
     * before that, it is stored for onCreate.
     */
    public void setProgress(int value) {
        if (shown) {
            if (progressBar != null) {
                progressBar.setProgress(value);
                scheduleUpdate();
            }
        }
        else {
            progress=value;
        }
    }

    private void initFormats() {
        // Writes progress and max as, for example, 5/100. The widths 1 and 2 pad small numbers, so
        // 5 of 7 reads "5/ 7".
        progressFormat = "%1d/%2d";
        // Locale percent format with no decimals, so 0.3 shows as 30% in an English locale.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Style 1 only. A pending message 0 means a refresh is already queued, so repeated calls
     * before it runs produce a single redraw.
     */
    private void scheduleUpdate() {
        if (style == 1) {
            if(handler == null || handler.hasMessages(0))
                return;
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Reads the bar once it exists, otherwise the stored value.
     */
    public int getProgress() {
        if (progressBar != null){
            return progressBar.getProgress();
        }
        else {
            return progress;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            scheduleUpdate();
        }
        else {
            this.max = max;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        }
        else {
            this.indeterminateDrawable = d;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
        else{
            this.indeterminate = indeterminate;
        }
    }


    /**
     * With a bar, style 1 writes into titleView, and other styles write into messageView and make
     * it visible. With only the wheel, messageView is used. Before onCreate, the text is stored.
     */
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (style == 1) {
                titleView.setText(message);
            }
            else {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }
        } else if(progressWheel!=null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        else{
            this.message = message;
        }
    }

    /**
     * When the bar exists, the new size applies at once with dialog_margin2 margins; otherwise it
     * is stored, and onCreate applies it if height is non-zero.
     */
    public void setSize(int newWidth, int newHeight){
        Log.e("yyyyyyyyyyyyyyyyy", "width   " + newWidth + "  height     " + newHeight);
        if (progressBar != null) {
            LinearLayout.LayoutParams params;

            params = new LinearLayout.LayoutParams(newWidth, newHeight);

            int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_margin2);

            params.setMargins(margin, margin, margin, margin);
            progressBar.setLayoutParams(params);
        } else {
            height = newHeight;
            width = newWidth;
        }

    }


}
