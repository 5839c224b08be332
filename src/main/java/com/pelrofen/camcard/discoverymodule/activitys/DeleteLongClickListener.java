/*
 * Handles a long press on a received private-message row by asking the user to confirm deletion.
 * The delete button goes to DeleteConfirmListener, which reads data and position from this
 * listener, and the cancel button has no listener.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

import com.pelrofen.BCRLite.R;
import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;

class DeleteLongClickListener implements View.OnLongClickListener {

    /*package*/ final ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder;
    /**
     * data and position are the message and row index that DeleteConfirmListener hands to the
     * delete task.
     */
    final ReceiverPrivateMsgEntity.Data data;
    final int position;

    DeleteLongClickListener(ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder,
                                    ReceiverPrivateMsgEntity.Data data, int position) {
        this.holder = holder;
        this.data = data;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(holder.activity);
        dialog.setTitle(R.string.confirm_delete_title);
        dialog.setMessage(R.string.cc_670_msg_delete);
        AppUtils.showDialogTwoButtons(dialog, R.string.card_delete,  new DeleteConfirmListener(this),
                R.string.button_cancel, null);
        // Returning true marks the long press as consumed, so no click fires after it.
        return true;
    }
}
