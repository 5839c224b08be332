package com.pelrofen.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button of the camera controls with two looks: full when enabled, dimmed when disabled.
 */
public class TwoStateImageView extends ImageView {
    private static final float DISABLED_ALPHA = 0.4f;

    public TwoStateImageView(Context context) {
        super(context);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
    }
}
