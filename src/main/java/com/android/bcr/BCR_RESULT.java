package com.android.bcr;

/**
 * One recognition result as the native engine fills it: per line its type, text, position,
 * candidate types and packed 1-bit image (rows padded to whole bytes, bit 0 leftmost, set = white).
 * pLinePos, pLineItem and pLineText are handed to the native calls as the output arrays, so they
 * are allocated here with room for MAX_LINES lines.
 */
public class BCR_RESULT {
    public static final int MAX_LINES = 100;
    public static final int MAX_ITEMS = 8;

    public int nLineNum;
    public int nCardRotation;
    public int[] pLineType = new int[MAX_LINES];
    public RectBox[] pLinePos = new RectBox[MAX_LINES];
    public ITEM_LIST[] pLineItem = new ITEM_LIST[MAX_LINES];
    public String[] pLineText = new String[MAX_LINES];
    public byte[][] pBinMap = new byte[MAX_LINES][];
    /** Corners of the card in the image: x0, y0, x1, y1, x2, y2, x3, y3, clockwise from top left. */
    public int[] pCardBound = new int[8];

    public BCR_RESULT() {
        for (int i = 0; i < MAX_LINES; i++) {
            pLinePos[i] = new RectBox();
            pLineItem[i] = new ITEM_LIST();
        }
    }
}
