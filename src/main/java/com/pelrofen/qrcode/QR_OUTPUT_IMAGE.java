package com.pelrofen.qrcode;

/**
 * A QR code image made by the native engine: one byte a pixel, row by row; a negative byte is
 * white, any other black.
 */
public class QR_OUTPUT_IMAGE {
    public int width;
    public int height;
    public byte[] qrImage;
}
