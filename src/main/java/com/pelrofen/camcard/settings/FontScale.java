package com.pelrofen.camcard.settings;

/**
 * The sticky event that FontSizeSettingActivity posts when the font size changes: the new scale.
 */
public class FontScale {
    public final float scale;

    public FontScale(float scale) {
        this.scale = scale;
    }
}
