package com.android.bcr;

/**
 * State of the card finder on preview frames: the border segments it found (rows 0..3 of
 * fixedLines hold x1, y1, x2, y2 of fixedLineCount segments) and whether they frame a card.
 */
public class FindCardPara {
    public static final int MAX_LINES = 8;

    public int dirFlag;
    public int displayFlag;
    /** 1 when the segments frame a card in this frame, 0 otherwise. */
    public int drawColor;
    /** Frames in a row in which the found border moved. */
    public int moveLineCount;
    public int fixedLineCount;
    public short[][] fixedLines = new short[4][MAX_LINES];
}
