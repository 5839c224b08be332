package com.pelrofen.qrcode;

/**
 * Contact items split from a decoded QR text by the native side: parallel arrays of item type,
 * text bytes and text length. appType names the text's format (15 for a MECARD).
 */
public class QR_RESULT_TEXT {
    public int appType;
    public int itemNum;
    public int[] pItemType;
    public int[] pTextLen;
    public byte[][] pItemText;
}
