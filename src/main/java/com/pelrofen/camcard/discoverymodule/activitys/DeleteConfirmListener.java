/*
 * Positive-button handler of the delete dialog built by DeleteLongClickListener. It starts a
 * DeletePrivateMsgTask with that listener's message and row position.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final DeleteLongClickListener listener;

    DeleteConfirmListener(DeleteLongClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.holder.activity.new DeletePrivateMsgTask(listener.data, listener.position).execute();
    }
}
