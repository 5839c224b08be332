/*
 * Redraws the style-1 dialog's number and percent texts from the bar's current progress and max
 * each time it receives a message. The dialog creates it in onCreate, and the no-argument Handler
 * constructor ties it to that thread's looper.
 */
package ui.progress;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;


class ProgressHandler extends Handler {
    final ProgressDialog2 dialog;
    ProgressHandler(ProgressDialog2 dialog){
        this.dialog=dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int progress = dialog. progressBar.getProgress();
        int max = dialog.progressBar.getMax();

        if (dialog.progressFormat != null) {
            String format = dialog.progressFormat;
            dialog.numberView.setText(String.format(format, progress, max));
        }
        else {
            dialog.numberView.setText("");
        }
        if (dialog.percentFormat != null) {
            // The fraction of max; for example, 50 of 200 gives 0.25, which is shown as 25% in
            // bold.
            double percent = (double) progress / (double) max;
            SpannableString tmp = new SpannableString(dialog.percentFormat.format(percent));
            tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.percentView.setText(tmp);
        }
        else {
            dialog.percentView.setText("");
        }
    }
}
