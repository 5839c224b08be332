/*
 * Dialog button listener that hides the soft keyboard opened for an edit field. It uses the
 * activity's input method service and the field's window token.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class HideKeyboardListener implements DialogInterface.OnClickListener {
    final EditCardContactActivity activity;
    final EditText editText;

    HideKeyboardListener(EditCardContactActivity this$0, EditText editText) {
        this.activity = this$0;
        this.editText = editText;
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly opened it.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
