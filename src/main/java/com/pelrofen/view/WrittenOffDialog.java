/*
 * Shows a titleless dialog with scrollable text and two buttons, sized to the display once it is
 * created. The cancel button gets a DismissClickListener. The confirm button's CloseClickListener
 * dismisses the dialog and then calls the ConfirmCallback given to the constructor, if that
 * callback is not null.
 */
package com.pelrofen.view;

import android.view.View;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class WrittenOffDialog extends Dialog {

    public static interface ConfirmCallback {
        public void onConfirm();
    }

    /**
     * Read by CloseClickListener; it may be null, in which case confirming only closes the dialog.
     */
    ConfirmCallback callback;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView contentView;
    private Activity activity;
    private int dialogWidth;

    public WrittenOffDialog(Activity context, ConfirmCallback callback) {
        super(context, R.style.NoDialogTitle);
        this.activity = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wrriten_off);
        confirmButton = (TextView) findViewById(R.id.dialog_unregister_confirm);
        cancelButton = (TextView) findViewById(R.id.dialog_unregister_cancel);
        contentView = (TextView) findViewById(R.id.dialog_written_off_content);
        // Lets the content text scroll inside its fixed-height view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancelButton.setOnClickListener(new DismissClickListener(this));
        confirmButton.setOnClickListener(new CloseClickListener(this));
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        getWindow().getAttributes();
        // The width is three quarters of the display width and the height is 1.55 times that; a
        // display 1080 pixels wide gives 810 by 1255.
        dialogWidth = (int) (d.getWidth() * 0.75);
        getWindow().setLayout(dialogWidth, (int) (dialogWidth * 1.55));
    }

    /** Confirm: the dialog closes and the caller's callback confirms. */
    static class CloseClickListener implements View.OnClickListener {
        final WrittenOffDialog dialog;

        CloseClickListener(WrittenOffDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Dismissing first means the dialog is already closed when the callback runs, even if
            // the callback throws.
            dialog.dismiss();
            if (dialog.callback != null) {
                dialog.callback.onConfirm();
            }
        }
    }
}
