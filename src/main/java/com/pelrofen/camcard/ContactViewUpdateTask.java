package com.pelrofen.camcard;

import android.view.View;
import android.widget.EditText;

import com.pelrofen.util.PermissionRequester;

/**
 * Posted after a field was added to the editor: the new field takes the focus (the editor's
 * scroll view brings it into sight) and, when it is a text box, the keyboard opens for it.
 */
class ContactViewUpdateTask implements Runnable {
    final EditContactActivity2 activity;
    final View view;

    ContactViewUpdateTask(EditContactActivity2 editContactActivity2, View view) {
        this.activity = editContactActivity2;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.requestFocus();
        if (this.view instanceof EditText) {
            PermissionRequester.showSoftInput(this.activity, (EditText) this.view);
        }
    }
}
