package com.pelrofen.camcard.capture;

class WaitForPreviewRunnable implements Runnable {
    final CaptureFragment fragment;
    final int resultType;
    
    WaitForPreviewRunnable(CaptureFragment fragment, int resultType) {
        this.fragment = fragment;
        this.resultType = resultType;
    }



    @Override
    public void run() {
        // Blocks this thread on trimLock until trimming is signalled; trimDone is checked again
        // under the lock, so a signal that comes before the wait is not missed. The view work is
        // then posted to uiHandler, so this must not run on the UI thread.
        if (!fragment.trimDone) {
            synchronized (fragment.trimLock) {
                try {
                    while (!fragment.trimDone) {
                        fragment.trimLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        fragment.uiHandler.post(new RotateResultRunnable(this));
    }

}
