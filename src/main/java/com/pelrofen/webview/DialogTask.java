/*
 * Creates and shows a progress dialog for a location request, storing it on the fragment so other
 * code can reach or dismiss it.
 */
package com.pelrofen.webview;

import ui.progress.ProgressDialog2;

class DialogTask implements Runnable {
    final WebViewFragment.LocationRequestTask holder;

    DialogTask(WebViewFragment.LocationRequestTask locationRequestTask) {
        this.holder = locationRequestTask;
    }

    @Override
    public void run() {
        holder.fragment.progressDialog = new ProgressDialog2(holder.activity);
        // The dismiss listener is attached before show() so a dismissal is caught from the first
        // moment the dialog is visible.
        holder.fragment.progressDialog.setOnDismissListener(new DismissListener(this));
        holder.fragment.progressDialog.show();
    }
}
