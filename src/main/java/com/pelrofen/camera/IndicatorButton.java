package com.pelrofen.camera;

import android.content.Context;
import android.view.View;

/**
 * A camera control button that opens its panel of choices above the controls; IndicatorClickListener
 * shows and hides the panel.
 */
public class IndicatorButton extends RotateImageView {
    private final View panelView;

    public IndicatorButton(Context context, View panelView) {
        super(context);
        this.panelView = panelView;
    }

    public View getPanelView() {
        return panelView;
    }
}
