package com.pelrofen.camera;

/**
 * An interface which can react to its orientation change.
 */
public interface Rotatable {
    /**
     * The callers shown pass degrees already snapped to 0, 90, 180 or 270.
     */
    public void setOrientation(int orientation, boolean animation);
}
