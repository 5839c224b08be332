/*
 * Handles the edit-contact finish button: it drops default notes and pending edits, may reopen the
 * capture screen, then closes the editor after a short delay.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pelrofen.util.NoteUtil;

/**
 * 编辑名片 完成
 */
class EditContactConfirmListener implements DialogInterface.OnClickListener{
    final EditContactActivity2 activity;

    EditContactConfirmListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {        
        NoteUtil.deleteDefaultNotes(activity);
        
        EditContactActivity2.discardChanges(activity, true);
        // Returns to capture only in edit mode 2, or in mode 9 with a pick button, and only when
        // the contact has no local changes.
        if((activity.editMode == 2 || (activity.editMode == 9 && activity.hasPickButton))
                && !activity.hasLocalChanges){
            EditContactActivity2.clearCardImages(activity);
            Intent intent = new Intent(activity, BcrCaptureActivity.class);
            Bundle extras = activity.getIntent().getExtras();
            // The card widget info is set to null while every other extra of the editor's intent
            // is passed on.
            extras.putString("EXTRA_CARDWIDGET_INFO", null);
            intent.putExtras(extras);
            intent.putExtra("image_trimed", false);
            activity.startActivity(intent);
        }
        // The editor is finished 200 ms later on the UI handler through FinishActivityRunnable2,
        // after any capture activity has been started.
        activity.uiHandler.postDelayed(new FinishActivityRunnable2(this), 200);
    }
}
