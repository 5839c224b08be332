package com.pelrofen.camera;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one shared overlay view and its parent; removeOverlay detaches the view if one is set and
 * reports whether anything was removed.
 */
public class OverlayManager {
    static OverlayManager instance = new OverlayManager();
    ViewGroup overlayParent;
    View overlayView;

    public boolean removeOverlay() {
        if (overlayView != null) {
            this.overlayParent.removeView(this.overlayView);
            this.overlayView = null;
            return true;
        }
        return false;
    }
}
