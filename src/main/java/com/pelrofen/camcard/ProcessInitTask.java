/*
 * Background job that drops its thread to background priority and then runs the application's
 * onSyncRequest.
 */
package com.pelrofen.camcard;

class ProcessInitTask implements Runnable
{
    final BcrApplication application;

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(10);
        application.onSyncRequest();
    }

    ProcessInitTask(BcrApplication bcrapplication)
    {
        application = bcrapplication;
    }
}
