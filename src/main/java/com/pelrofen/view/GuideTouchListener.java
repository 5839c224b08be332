/*
 * Dismisses the guide layer on touch-down and returns false, so the event still reaches other
 * handlers.
 */
package com.pelrofen.view;

import android.view.MotionEvent;
import android.view.View;

class GuideTouchListener implements android.view.View.OnTouchListener
{
    public boolean onTouch(View v, MotionEvent event)
    {
        // Action 0 is MotionEvent.ACTION_DOWN.
        if (event.getAction() == 0)
            layerManager.dismiss();
        return false;
    }

    GuideTouchListener(GuideLayerManager layermanager)
    {
        super();
        layerManager = layermanager;
    }

    final GuideLayerManager layerManager;
}
