package com.android.bcr;

/**
 * Position of one recognised text line in the card image, in pixels; filled by the native engine.
 */
public class RectBox {
    public int left;
    public int top;
    public int width;
    public int height;
}
