/*
 * Handles a list item click by moving the caret of the login fragment's password field to the end
 * of its text and focusing the field; the clicked position and id are ignored.
 */
package com.pelrofen.camcard.fragment;

import android.view.View;
import android.widget.AdapterView;

class CursorToEndItemListener implements AdapterView.OnItemClickListener {
    final LoginAccountFragment fragment;

    CursorToEndItemListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int i = fragment.passwordEdit.getText().toString().length();
        fragment.passwordEdit.setSelection(i);
        fragment.passwordEdit.requestFocus();
    }
}
