/*
 * After an email suggestion is picked, input moves on to the password field.
 */
package com.pelrofen.camcard.capture;

import android.view.View;
import android.widget.AdapterView;

class EmailSuggestionClickListener implements AdapterView.OnItemClickListener {
    final LoginAccountFragment fragment;

    EmailSuggestionClickListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The caret goes to the end of the current password text before focus is requested, so new
        // typing appends to it.
        int length = this.fragment.pwdInput.getText().toString().length();
        this.fragment.pwdInput.setSelection(length);
        this.fragment.pwdInput.requestFocus();
    }
}
