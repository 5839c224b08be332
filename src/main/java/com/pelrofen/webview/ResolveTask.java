/*
 * Computes a prompt answer from the fragment's last loaded URL and the given URL. It then clears
 * lastLoadedUrl and posts a ConfirmTask to the UI thread to reply.
 */
package com.pelrofen.webview;

class ResolveTask implements Runnable {
    final WebViewFragment fragment;
    final String url;

    ResolveTask(WebViewFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        fragment.getActivity();
        String result = WebViewHelper.handlePrompt(fragment.lastLoadedUrl, url);
        // Cleared right after use, so a later prompt starts without this URL.
        fragment.lastLoadedUrl = null;
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        fragment.getActivity().runOnUiThread(new ConfirmTask(this, result));
    }
}
