/*
 * Executed through MessageCenter when the check button is tapped. It calls
 * CardServiceApi.rotateCardImage with the fragment's front image key and group id and, unless the
 * activity has finished, posts the boolean result to CheckResultRunnable on the UI thread.
 */
package com.pelrofen.cardedit;

import com.pelrofen.camcard.Util;

import com.pelrofen.camcard.channel.CardServiceApi;

final class CheckCardRunnable implements Runnable {
    final CardInfoEditFragment fragment;

    CheckCardRunnable(CardInfoEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        String imageKey = fragment.frontImageKey;
        boolean result = CardServiceApi.rotateCardImage(imageKey, fragment.frontImageGroupId);
        if (Util.isActivityFinished(fragment.getActivity())) {
            return;
        }
        fragment.getActivity().runOnUiThread(new CheckResultRunnable(this, result));
    }
}
