/*
 * Saves the input field's text as a draft through ChatHelper.saveTextToDraft, passing the
 * report-log activity along with the field.
 */
package com.pelrofen.camcard;

import android.widget.EditText;

import com.pelrofen.camcard.chat.image.ChatHelper;

class SaveTextRunnable implements Runnable {
    final ReportLogActivity activity;
    final EditText editText;

    SaveTextRunnable(ReportLogActivity reportLogActivity, EditText inputView) {
        activity = reportLogActivity;
        editText = inputView;
    }

    public void run() {
        ChatHelper.saveTextToDraft(activity, editText);
    }
}
