/*
 * Recomputes the guide layout after each global layout pass of the manager's attached view.
 */
package com.pelrofen.view;

class GuideLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    public void onGlobalLayout()
    {
        // Unregistered during the update so that layout it triggers cannot re-enter this listener,
        // then registered again.
        layerManager.attachView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        GuideLayerManager.updateGuideLayout(layerManager);
        layerManager.attachView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    GuideLayoutListener(GuideLayerManager layermanager)
    {
        super();
        layerManager = layermanager;
    }

    final GuideLayerManager layerManager;
}
