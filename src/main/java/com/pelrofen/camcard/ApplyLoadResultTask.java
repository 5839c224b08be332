/*
 * Runs on the UI thread after LoadContactImageTask finishes and shows the bitmap that task left in
 * the activity's displayBitmap.
 */
package com.pelrofen.camcard;

class ApplyLoadResultTask implements Runnable
{
    final LoadContactImageTask task;

    @Override
    public void run()
    {
        EditContactActivity2 activity = task.activity;
        activity.showPhoto(activity.displayBitmap);
    }

    ApplyLoadResultTask(LoadContactImageTask loadcontactimagetask)
    {
        task = loadcontactimagetask;
    }
}
