package com.pelrofen.qrcode;

/**
 * Decoded QR bytes handed back to the native side to be split into contact items.
 */
public class QR_COMBINED_RESULT {
    public int resultLength;
    public byte[] pResult;

    public QR_COMBINED_RESULT(int resultLength, byte[] pResult) {
        this.resultLength = resultLength;
        this.pResult = pResult;
    }
}
