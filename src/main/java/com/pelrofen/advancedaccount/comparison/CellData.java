/*
 * Holds one comparison cell: text, a text color and an icon, as plain fields with no checks; the
 * ints stay 0 and text stays null until set.
 */
package com.pelrofen.advancedaccount.comparison;

public class CellData {
    private String text;
    private int textColor;
    private int iconRes;

    public String getText() {
        return text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
