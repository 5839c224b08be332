package com.pelrofen.cardedit.view;

import callback.ShareCallback;

/**
 * The card page of a CardStyleTwitterShareView has loaded: the share may go ahead once the other checks have passed;
 * a failed page fails the share.
 */
final class TwitterCardShareCallback implements ShareCallback {
    final CardStyleTwitterShareView shareView;

    TwitterCardShareCallback(CardStyleTwitterShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public final void onReady() {
        shareView.tokenReady = true;
        shareView.finishOrCancel();
    }

    @Override
    public final void onFailure() {
        shareView.onShareFailed();
    }
}
