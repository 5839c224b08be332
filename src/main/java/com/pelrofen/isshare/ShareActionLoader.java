package com.pelrofen.isshare;

/** Off the main thread: loads the name and icon of each share app, then has the list shown again. */
class ShareActionLoader implements Runnable {
    final ShareDialogFragment fragment;

    ShareActionLoader(ShareDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        for (ShareAction action : new java.util.ArrayList<ShareAction>(fragment.allActions)) {
            if (action instanceof ShareActionWrapper.DefaultAction) {
                ((ShareActionWrapper.DefaultAction) action).loadRes(fragment.packageManager);
            }
        }
        fragment.handler.sendEmptyMessage(0);
    }
}
