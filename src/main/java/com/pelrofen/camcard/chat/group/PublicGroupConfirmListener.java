/*
 * Dialog listener that, on any button, opens the group created by the given CreateGroupTask. It
 * chooses the screen from the is_public flag of the task's request.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import com.pelrofen.tianshu.imhttp.group.Gid;

class PublicGroupConfirmListener implements DialogInterface.OnClickListener {

  final CreateGroupTask task;
  final Gid gid;

  PublicGroupConfirmListener(CreateGroupTask task, Gid gid) {
    this.task = task;
    this.gid = gid;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    CreateGroupTask task = this.task;
    task.openGroup(gid, task.request.is_public == 1);
  }
}
