/*
 * Timer task that asks the input method manager to show the soft keyboard for the name field of
 * CardCategoryManage. It uses SHOW_IMPLICIT, so the request is not forced.
 */
package com.pelrofen.camcard.cardholder;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
    final CardCategoryManage manager;

    ShowKeyboardTask(CardCategoryManage cardCategoryManage) {
        super();
        manager = cardCategoryManage;
    }

    public void run() {
        ((InputMethodManager) manager.getSystemService("input_method")).showSoftInput(manager.nameEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
