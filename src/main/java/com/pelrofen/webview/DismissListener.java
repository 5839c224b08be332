/*
 * When the location progress dialog is dismissed, location updates stop and, unless a location
 * request is still pending, the collected location data goes to the web callback.
 */
package com.pelrofen.webview;

import android.content.DialogInterface;

 class DismissListener implements DialogInterface.OnDismissListener {
    final ShowDialogRunnable owner;

    DismissListener(ShowDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.holder.fragment.locationHelper != null) {
            owner.holder.fragment.locationHelper.stopUpdates();
        }
        if (!owner.holder.fragment.locationPending) {
            if (owner.holder.callback != null) {
                owner.holder.callback.onCallWebData(owner.holder.locationData);
            }
        }
    }
}
