package com.pelrofen.view.verifyedittext;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a code field: each change is reported with the code typed so far, and the whole code
 * once it has the set number of characters.
 */
public class VerifyEditHelper implements TextWatcher {

    /** Receives the code as it is typed. */
    public interface InputListener {
        void onInputComplete(String code);

        void onInput(String code);
    }

    int codeLength;
    InputListener listener;

    VerifyEditHelper(int codeLength) {
        this.codeLength = codeLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener == null) {
            return;
        }
        String code = s.toString();
        listener.onInput(code);
        if (code.length() == codeLength) {
            listener.onInputComplete(code);
        }
    }
}
