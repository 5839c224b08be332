/*
 * Handles the discard button of the contact editor: it forces a reload, logs event 5129 and
 * reloads the contact from storage.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;

/**
 * 编辑名片 强制重新加载
 */
class EditContactDiscardListener implements DialogInterface.OnClickListener{
    final EditContactActivity2 activity;

    EditContactDiscardListener(final EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before reloadFromStorage is called.
        activity.forceReload = true;
        LogAgent2.logEvent(5129);
        EditContactActivity2.reloadFromStorage(activity);
    }
}
