package com.android.bcr;

/**
 * The field types the native engine considers for one text line, most likely first.
 */
public class ITEM_LIST {
    public int itemCount;
    public byte[] itemList = new byte[BCR_RESULT.MAX_ITEMS];
}
