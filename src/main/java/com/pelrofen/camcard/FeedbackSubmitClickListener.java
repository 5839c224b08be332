/*
 * Submits feedback from a dialog: it reads the typed input, dismisses the dialog, then hands the
 * stored text and the input to the activity's submitFeedback.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.widget.EditText;

class FeedbackSubmitClickListener implements DialogInterface.OnClickListener {
    final ReportLogActivity activity;
    final EditText editText;
    final String text;

    FeedbackSubmitClickListener(ReportLogActivity reportLogActivity, EditText inputView, String str) {
        activity = reportLogActivity;
        editText = inputView;
        text = str;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        String input = editText.getText().toString();
        dialogInterface.dismiss();
        activity.submitFeedback(text, input);
    }
}
