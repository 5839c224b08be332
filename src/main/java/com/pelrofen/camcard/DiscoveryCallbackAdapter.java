/*
 * Adapts a discovery DialogCallback to the pre-operation dialog's ResultListener by forwarding
 * confirm and cancel; a null callback makes both calls do nothing.
 */
package com.pelrofen.camcard;

import com.pelrofen.camcard.discoverymodule.DialogCallback;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class DiscoveryCallbackAdapter implements PreOperationDialogFragment.ResultListener {
    final DialogCallback callback;

    DiscoveryCallbackAdapter(BcrApplication app, DialogCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        if (callback != null) {
            callback.onConfirm();
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
