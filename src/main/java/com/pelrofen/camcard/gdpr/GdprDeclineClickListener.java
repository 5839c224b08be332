/*
 * Acts only on the positive button of the refuse dialog, starting GdprLogoutRunnable on the
 * network executor; any other button changes nothing. It holds the activity and the choice
 * listener for that chain to read.
 */
package com.pelrofen.camcard.gdpr;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelrofen.util.executor.AppExecutors;

import java.util.concurrent.Executor;

class GdprDeclineClickListener implements DialogInterface.OnClickListener {
    final GdprChoiceListener choiceListener;
    final Activity activity;


    GdprDeclineClickListener(GdprChoiceListener theChoiceListener, Activity activity) {
        choiceListener = theChoiceListener;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Executor executor = AppExecutors.getInstance().getNetworkExecutor();
            executor.execute(new GdprLogoutRunnable(this));
        }
    }
}
