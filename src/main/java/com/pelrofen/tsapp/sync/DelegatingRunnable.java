/*
 * Wraps an ImageSyncManager as a Runnable whose run calls its checkImages method.
 */
package com.pelrofen.tsapp.sync;

class DelegatingRunnable implements Runnable {
    
    final ImageSyncManager target;

    DelegatingRunnable(ImageSyncManager target)
    {
        this.target = target;
    }

    @Override
    public void run()
    {
        target.checkImages();
    }
}
