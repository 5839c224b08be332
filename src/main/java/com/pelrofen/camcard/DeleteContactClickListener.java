/*
 * Confirms deletion of the contact open in the editor: it deletes the card, its chat data and its
 * robot messages, then finishes with a result that flags the delete.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.cardinfo.DeleteCardTask;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;

class DeleteContactClickListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    DeleteContactClickListener(EditContactActivity2 editContactActivity2) {
        this.activity = editContactActivity2;
    }

    @Override 
    public void onClick(DialogInterface dialogInterface, int i) {
        LogAgent2.trace(5123);
        // Both ids are looked up while the card still exists; the message cleanups below use these
        // ids, not the card id.
        String syncId = CloudUtil.getSyncCid(this.activity, this.activity.contactId);
        String userId = ChatHelper.getUserIdByCardId(this.activity, this.activity.contactId);
        DeleteCardTask.deleteCardData(this.activity.contactId, this.activity);
        ChatHelper.onCardDeleted(this.activity, userId);
        RobotMessageUtil.deleteCardUpdateMessage(this.activity, syncId);
        RobotMessageUtil.deleteMessagesByData7(this.activity, userId, syncId);
        Intent intent = new Intent();
        intent.putExtra("if_delete_card", true);
        // -1 is Activity.RESULT_OK; the caller can read if_delete_card to tell a deletion apart
        // from other OK results.
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
