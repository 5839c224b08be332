package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.camcard.chat.image.ChatHelper;

/**
 * Wraps the view refresh as a Runnable so it can be posted to run later.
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
        ChatHelper.updateView(this.activity, this.view);
    }
}
