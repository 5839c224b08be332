package com.pelrofen.camcard.main.callback;

/**
 * Told when the first-launch data sync has finished, and whether it imported the old cards.
 */
public interface SyncCallback {
    void onChanged(boolean importCards);
}
