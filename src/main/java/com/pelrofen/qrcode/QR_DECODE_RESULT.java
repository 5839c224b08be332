package com.pelrofen.qrcode;

/**
 * The bytes of a decoded QR code; only the first resultLength of them count.
 */
public class QR_DECODE_RESULT {
    public byte[] pResult = new byte[0];
    public int resultLength;
}
