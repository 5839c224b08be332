/*
 * Records the outcome of a Facebook SDK share on the owning EntryActivity by writing its
 * resultCode: 1 on success, -1 on cancel, -3 on error. It never finishes the activity itself.
 */
package com.pelrofen.isshare;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
    final EntryActivity activity;

    FacebookShareCallback(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        activity.resultCode = 1;
    }

    @Override
    public void onCancel() {
        activity.resultCode = -1;
    }

    @Override
    public void onError(FacebookException error) {
        activity.resultCode = -3;
    }
}
