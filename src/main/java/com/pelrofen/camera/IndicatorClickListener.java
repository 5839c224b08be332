/*
 * Toggles an IndicatorButton's panel as an overlay inside the root view's main_frame, tracked in
 * the shared OverlayManager.instance. Clicking the button whose panel is shown removes it;
 * clicking another button removes the current overlay and adds the new one.
 */
package com.pelrofen.camera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelrofen.BCRLite.R;

class IndicatorClickListener implements View.OnClickListener {

    IndicatorClickListener(CameraSettings settings) {
    }

    @Override
    public void onClick(View v) {
        if (v instanceof IndicatorButton) {
            IndicatorButton ib = (IndicatorButton) v;
            ViewGroup parent = (ViewGroup) v.getRootView().findViewById(R.id.main_frame);
            OverlayManager to = OverlayManager.instance;
            View overlay = ib.getPanelView();
            // Identity comparison with the recorded overlay, so a second click on the same button
            // closes its panel.
            if (overlay == to.overlayView) {
                to.removeOverlay();
            } else {
                to.removeOverlay();
                // The panel is wrap-content, centered horizontally and placed above
                // control_panel2.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ABOVE, R.id.control_panel2);
                parent.addView(overlay, params);
                // Recording the view and its parent lets the next click and removeOverlay find
                // what to take down.
                to.overlayView = overlay;
                to.overlayParent = parent;
            }
        }
    }
}
