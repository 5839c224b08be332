/*
 * Callback with two outcomes, confirm or cancel, used by DiscoveryHost confirmation requests.
 */
package com.pelrofen.camcard.discoverymodule;

public interface DialogCallback {
    void onConfirm();
    void onCancel();
}
