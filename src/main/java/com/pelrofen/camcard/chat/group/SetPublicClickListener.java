/*
 * When the dialog button is pressed, asks the handler to update the group's public setting,
 * passing whether groupInfo.is_public equals 1 at click time rather than when the listener was
 * built.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import com.pelrofen.tianshu.imhttp.group.Gid;

class SetPublicClickListener implements DialogInterface.OnClickListener {
    final GroupSettingsHandler handler;
    private final Gid gid;

    SetPublicClickListener(GroupSettingsHandler handler, Gid gid) {
        this.handler = handler;
        this.gid = gid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.setGroupPublic(gid, handler.groupInfo.is_public == 1);
    }
}
