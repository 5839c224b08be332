/*
 * Posted to the UI thread when a third-party login fails. It hides the activity's progress dialog
 * only if the dialog is showing and the host is not finishing, then resets both bind flags.
 */
package com.pelrofen.camcard.settings;

class DismissProgressTask2 implements Runnable
{
    final ThirdLoginTask owner;

    DismissProgressTask2(ThirdLoginTask task)
    {
        owner = task;
    }

    @Override
    public void run()
    {
        if(owner.activity.progressDialog != null && owner.activity.progressDialog.isShowing() && owner.activity.getHostActivity() != null && !owner.activity.getHostActivity().isFinishing())
            owner.activity.progressDialog.dismiss();
        owner.activity.waitingForBind = false;
        owner.activity.bindFinished = false;
    }
}
