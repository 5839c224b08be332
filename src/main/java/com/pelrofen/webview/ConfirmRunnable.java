/*
 * Answers the fragment's pending prompt on the UI thread with the upload result from
 * PostResultRunnable, then clears it so it is answered once.
 */
package com.pelrofen.webview;

 class ConfirmRunnable implements Runnable {
    final PostResultRunnable owner;
    final String message;

    ConfirmRunnable(PostResultRunnable owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.fragment.pendingPrompt.confirm(message);
        owner.fragment.pendingPrompt = null;
    }
}
