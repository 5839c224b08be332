package com.pelrofen.cardedit;

/**
 * define from: CardEditActivity#styleListener. An EditCallback whose onDismiss does nothing.
 */
final class NoopEditCallback implements CardEditActivity.EditCallback {
    @Override
    public void onDismiss() {
    }
}
