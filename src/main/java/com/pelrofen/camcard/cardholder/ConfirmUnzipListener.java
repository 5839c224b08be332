/*
 * Dialog button listener: any button click starts a new UnzipTask for the held card and group id.
 */
package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

class ConfirmUnzipListener implements DialogInterface.OnClickListener{

    final UnZipCardFileActivity activity;
    final ContactInfo2 zipCard;
    final long groupId;

    ConfirmUnzipListener(UnZipCardFileActivity activity,ContactInfo2 zipCard,long groupId){
        this.activity=activity;
        this.zipCard=zipCard;
        this.groupId=groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int witch) {
        // UnzipTask is an inner class, so it is created through the activity instance, and each
        // click starts a new task.
        activity.new UnzipTask(activity, zipCard, groupId).execute();
    }

}
