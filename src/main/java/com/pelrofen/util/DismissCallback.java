package com.pelrofen.util;

/**
 * The interface Dismiss callback.
 */
public interface DismissCallback {
    /**
     * On dismiss.
     */
    void onDismiss();
}
