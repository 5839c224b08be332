package com.pelrofen.cardedit;

/**
 * EditCallback whose onDismiss does nothing.
 */
final class NoOpEditCallback implements VerticalCardEditActivity.EditCallback {
    @Override
    public void onDismiss() {
    }
}
