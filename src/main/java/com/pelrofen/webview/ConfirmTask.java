package com.pelrofen.webview;

class ConfirmTask implements Runnable {
    final ResolveTask task;
    final String result;

    ConfirmTask(ResolveTask resolveTask, String str) {
        this.task = resolveTask;
        this.result = str;
    }

    @Override
    public void run() {
        task.fragment.jsPromptResult.confirm(result);
        task.fragment.jsPromptResult = null;
    }
}
