package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** The LinkedIn sign-in page's web view: when it takes focus the keyboard opens for its fields. */
class LinkedInFocusListener implements View.OnFocusChangeListener {
    private final LinkedInLogin activity;

    LinkedInFocusListener(LinkedInLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
