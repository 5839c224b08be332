/*
 * Shows a progress dialog while a location is fetched, storing it in fragment.progressDialog; its
 * dismissal triggers DismissListener.
 */
package com.pelrofen.webview;

import ui.progress.ProgressDialog2;

 class ShowDialogRunnable implements Runnable {
    final WebViewFragment.LocationRunnable holder;

    ShowDialogRunnable(WebViewFragment.LocationRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.fragment.progressDialog = new ProgressDialog2(holder.activity);
        holder.fragment.progressDialog.setOnDismissListener(new DismissListener(this));
        holder.fragment.progressDialog.show();
    }
}
