/*
 * Background job for EditContactActivity2. It loads the bitmap at url, within the given timeout,
 * into the activity's displayBitmap and then posts ApplyLoadResultTask to the UI thread. The field
 * is written before the post, so the UI task reads the new value.
 */
package com.pelrofen.camcard;

class LoadContactImageTask implements Runnable
{

    final EditContactActivity2 activity;
    final String url;
    final int timeout;

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(10);
        activity.displayBitmap = Util.loadBitmap(url, timeout);
        activity.runOnUiThread(new ApplyLoadResultTask(this));
    }

    LoadContactImageTask(EditContactActivity2 editcontactactivity2, String s, int i)
    {
        activity = editcontactactivity2;
        url = s;
        timeout = i;
    }
}
