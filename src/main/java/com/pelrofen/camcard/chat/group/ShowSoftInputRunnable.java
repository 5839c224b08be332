/*
 * Opens the soft keyboard for the given text field when run, by passing the activity and the field
 * to PermissionRequester.showSoftInput.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.util.PermissionRequester;
import android.widget.EditText;

import com.pelrofen.camcard.chat.image.ChatHelper;

// 用于显示输入法面板
class ShowSoftInputRunnable implements Runnable {

    private final EditText text;
    private final EditGroupInfoActivity activity;

    ShowSoftInputRunnable(EditGroupInfoActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        PermissionRequester.showSoftInput(activity, text);
    }
}
