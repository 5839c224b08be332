/*
 * Back-press hook for the upload progress dialog. It calls cancel(true) on the UploadBossCardTask
 * unless the task is already cancelled.
 */
package com.pelrofen.camcard;

import ui.progress.ProgressDialog2;

class TaskCancelCallback implements ProgressDialog2.BackListener
{
    final UploadBossCardTask holder;

    @Override
    public void onBack()
    {
        if (!holder.isCancelled())
        {
            holder.cancel(true);
        }
    }

    TaskCancelCallback(UploadBossCardTask uploadbosscardtask)
    {
        holder = uploadbosscardtask;
    }
}
