/*
 * On the dialog click, starts a NotificationDeleteTask for the owning fragment's activity and the
 * stored content; which button was clicked is not checked.
 */
package com.pelrofen.camcard.message.fragment;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {

    final MessageListFragment owner;
    final String content;
    RetryListener(MessageListFragment owner, String content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new MessageListFragment.NotificationDeleteTask(owner.getActivity(), this.content).execute();
    }
}
