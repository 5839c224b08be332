/*
 * Posted to the UI thread after an unbind, it refreshes the activity's third-party summaries.
 */
package com.pelrofen.camcard.settings;

class RefreshAccountTask implements Runnable
{
    final UnbindThirdAccountTask task;

    RefreshAccountTask(UnbindThirdAccountTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.activity.updateThirdPartSummaries();
    }
}
