/*
 * OK button of the exchange message box: it keeps the trimmed text as the draft and sends the
 * request asynchronously.
 */
package com.pelrofen.camcard.findcompany;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrofen.tianshu.enterpriseinfo.EmployeeItem;

/** The message box's OK: the exchange request goes out with the typed message. */
class InputConfirmListener implements DialogInterface.OnClickListener {
    final EmployeelistActivity activity;
    final EditText input;
    final TextView tip;
    final EmployeeItem item;

    InputConfirmListener(EmployeelistActivity activity, EditText input, TextView tip, EmployeeItem item) {
        this.activity = activity;
        this.input = input;
        this.tip = tip;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is trimmed, so "  hi " goes out as "hi", and a message of only spaces goes out
        // empty.
        String msg = input.getText().toString().trim();
        // Replaces the untrimmed draft that the text watcher kept.
        activity.inputText = msg;
        activity.requestExchangeAsync(item, msg);
    }
}
