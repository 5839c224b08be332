/*
 * Passes the resolved string to the fragment's pending prompt result on the UI thread, then clears
 * that pending result.
 */
package com.pelrofen.webview;

class ConfirmTask implements Runnable {
    final ResolveTask task;
    final String result;

    ConfirmTask(ResolveTask task, String result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        task.fragment.jsPromptResult.confirm(result);
        task.fragment.jsPromptResult = null;
    }
}
