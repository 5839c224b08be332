/*
 * Every view change goes through the fragment's uiHandler as a message, so the list and the row
 * change on the handler's thread. The user and holder given at construction are the only ones
 * touched, and the user's status is set before each message goes out.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.log.LogAgent2;

/**
 * The exchange request dialog's outcome for a person in the nearby list: sent (status 1, the
 * button shows it), or failed (status 0, the button comes back; a blocked request, 113, is told
 * apart).
 */
class RequestDialogCallback implements ExchangeRequestDialog.ExchangeRequestCallback {
    final NearbyExchangeFragment fragment;
    final NearByUserEntity user;
    final NearbyExchangeFragment.ExchangeActionHolder holder;

    RequestDialogCallback(NearbyExchangeFragment fragment, NearByUserEntity user,
                          NearbyExchangeFragment.ExchangeActionHolder holder) {
        this.fragment = fragment;
        this.user = user;
        this.holder = holder;
    }

    @Override
    public void onExchangeSucceeded(String userId, String json, String fullName, String entityId) {
        // Only the status changes here; message 9 then redraws the list so the row shows it.
        user.setStatus(1);
        fragment.uiHandler.sendEmptyMessage(9);
    }

    /**
     * Neither the start nor a denial touches the status or the row.
     */
    @Override
    public void onExchangeStarted() {
    }

    @Override
    public void onRequestDenied() {
    }

    @Override
    public void onExchangeFailed(int error, Object arg, boolean isLimit) {
        user.setStatus(0);
        // The row is restored before any toast, so it comes back even when the toast is skipped
        // below.
        fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(13, holder));
        // A limit failure shows no toast here, and a detached fragment has no context to show one
        // with.
        if (isLimit || fragment.getActivity() == null) {
            return;
        }
        if (113 == error) {
            // The blocked case is logged as an action of its own before the user is told.
            LogAgent2.action(100625);
            Toast.makeText(fragment.getActivity(), R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.c_im_exchange_requesedc_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
        user.setStatus(0);
        fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(13, holder));
    }
}
