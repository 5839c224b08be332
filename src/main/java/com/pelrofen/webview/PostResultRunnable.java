/*
 * Passes fragment.lastUrl and url to WebViewUtils.uploadFileForWeb, clears lastUrl, then hands the
 * returned string to ConfirmRunnable on the UI thread to answer the pending prompt.
 */
package com.pelrofen.webview;

 class PostResultRunnable implements Runnable {
    final WebViewFragment fragment;
    final String url;

    PostResultRunnable(WebViewFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        fragment.getActivity();

        final String result = WebViewUtils.uploadFileForWeb(fragment.lastUrl, url);
        fragment.lastUrl = null;
        // If the activity is gone or finishing, the prompt is left unanswered.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        fragment.getActivity().runOnUiThread(new ConfirmRunnable(this, result));
    }
}
