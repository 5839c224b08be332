/*
 * TimerTask that, when the timer fires it, asks the input method manager to show the soft keyboard
 * for the given text field with SHOW_IMPLICIT.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 *  弹出输入框软键盘Task
 */
final class ShowKeyboardTask extends TimerTask {
    final Context context;
    final EditText text;

    ShowKeyboardTask(Context context, EditText text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        InputMethodManager inputMeager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMeager.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }
}
