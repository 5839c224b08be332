package com.pelrofen.qrcode;

/**
 * An image handed to the native decoder: grey pixels (isGray 1) or the bytes of an image in
 * another layout, with its size when known.
 */
public class QR_INPUT_IMAGE {
    public byte[] pImage;
    public int width;
    public int height;
    public byte[] pPalette;
    public int isGray;
    public int length;

    public QR_INPUT_IMAGE(byte[] pImage, int width, int height, byte[] pPalette, int isGray, int length) {
        this.pImage = pImage;
        this.width = width;
        this.height = height;
        this.pPalette = pPalette;
        this.isGray = isGray;
        this.length = length;
    }
}
