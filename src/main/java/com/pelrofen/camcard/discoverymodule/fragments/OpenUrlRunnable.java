package com.pelrofen.camcard.discoverymodule.fragments;

import android.app.Activity;

import ui.progress.ProgressDialog2;

/**
 * Opens a web link of the discovery page off the main thread (the link takes the host's token,
 * which may be fetched), then closes the waiting dialog.
 */
class OpenUrlRunnable implements Runnable {
    final DiscoveryFragment fragment;
    final String url;
    final ProgressDialog2 dialog;

    OpenUrlRunnable(DiscoveryFragment fragment, String url, ProgressDialog2 dialog) {
        this.fragment = fragment;
        this.url = url;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            fragment.gotoLink(url);
        }
        if (activity != null) {
            activity.runOnUiThread(new DismissTask(dialog));
        }
    }

    /** Closes the waiting dialog on the main thread. */
    static class DismissTask implements Runnable {
        final ProgressDialog2 dialog;

        DismissTask(ProgressDialog2 dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
