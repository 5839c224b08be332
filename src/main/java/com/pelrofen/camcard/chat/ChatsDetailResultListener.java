/*
 * Passes the integer outcome of a CardExchangeTask to its ChatsDetailFragment: a nonzero result
 * shows the exchange-failed message, and zero sets the hosting activity's result to RESULT_OK.
 */
package com.pelrofen.camcard.chat;

import android.app.Activity;

import com.pelrofen.camcard.chat.image.CardExchangeTask.IntCallback;

class ChatsDetailResultListener implements IntCallback {
    final ChatsDetailFragment fragment;

    ChatsDetailResultListener(ChatsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int result) {
        if (result != 0) {
            // Both branches check getActivity() first, because it returns null once the fragment
            // is detached; in that case the result is dropped.
            if (fragment.getActivity() != null) {
                fragment.showExchangeFailed();
            }
        } else {
            if (fragment.getActivity() != null) {
                fragment.getActivity().setResult(Activity.RESULT_OK);
            }
        }
    }
}
