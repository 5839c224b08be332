/*
 * Clears the stored commit marker for the GCM id, then calls sendGcmId2Server with false for the
 * same context.
 */
package com.pelrofen.camcard.settings;

import android.content.Context;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.gcm.GCMUtils;

final class GcmDisableTask implements Runnable
{
    final Context context;

    GcmDisableTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run() {
        GCMUtils.clearGcmIdCommitted(context);
        GCMUtils.sendGcmId2Server(context, false);
    }
}
