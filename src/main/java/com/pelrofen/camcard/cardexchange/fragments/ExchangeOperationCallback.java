package com.pelrofen.camcard.cardexchange.fragments;

import android.app.Activity;
import android.content.Intent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardexchange.activitys.RoomExchangeInputPWActivity;

/**
 * Opens an exchange entry of the exchange tab once its login and own-card step is done: the QR
 * entry asks for the camera first (the scanner opens in onRequestPermissionsResult, code 123), the
 * press entry opens the nearby exchange and the room entry the room number screen.
 */
final class ExchangeOperationCallback implements PreOperationDialogFragment.ResultListener {
    final ExchangeActivityFragment fragment;
    final int id;

    ExchangeOperationCallback(ExchangeActivityFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onConfirm() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (id == R.id.activity_cardexchange_myqrlayout) {
            fragment.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 123);
        } else if (id == R.id.activity_cardexchange_presslayout) {
            activity.startActivity(new Intent(activity, NearbyExchangeFragment.Activity.class));
        } else if (id == R.id.activity_cardexchange_roomlayout) {
            activity.startActivity(new Intent(activity, RoomExchangeInputPWActivity.class));
        }
    }

    /** Cancelling leaves the tab as it is. */
    @Override
    public void onCancel() {
    }
}
