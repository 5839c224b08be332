package com.pelrofen.webview;

import app.ui.dialog.LoadingDialog;

class DialogTask implements Runnable {
    final WebViewFragment.LocationRequestTask holder;

    DialogTask(WebViewFragment.LocationRequestTask locationRequestTask) {
        this.holder = locationRequestTask;
    }

    @Override
    public void run() {
        holder.fragment.progressDialog = new LoadingDialog(holder.activity);
        holder.fragment.progressDialog.setOnDismissListener(new DismissListener(this));
        holder.fragment.progressDialog.show();
    }
}
