/*
 * Text watcher that keeps a button enabled only while the watched text holds something besides
 * whitespace, checking again after each edit.
 */
package com.pelrofen.camcard.mycard;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

final class ButtonEnableWatcher implements TextWatcher {
    final Button button;

    ButtonEnableWatcher(Button button) {
        this.button = button;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
                                        int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start,
                                    int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Trimming makes input such as three spaces count as empty, so the button turns off; only
        // the final text matters, so the other two hooks stay empty.
        if (TextUtils.isEmpty(s.toString().trim())) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }
}
