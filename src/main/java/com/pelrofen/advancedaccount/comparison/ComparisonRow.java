/*
 * Groups the label, free and premium cells of one comparison row with its background color; the
 * free cell is null in rows built by buildRows(false).
 */
package com.pelrofen.advancedaccount.comparison;

public class ComparisonRow {
    private CellData freeCell;
    private CellData labelCell;
    private CellData premiumCell;

    public CellData getFreeCell() {
        return freeCell;
    }

    public CellData getLabelCell() {
        return labelCell;
    }

    public CellData getPremiumCell() {
        return premiumCell;
    }

    /**
     * Holds a color resource id as set by ComparisonProvider, not a resolved color, and is 0 if
     * never set.
     */
    private int backgroundColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setFreeCell(CellData freeCell) {
        this.freeCell = freeCell;
    }

    public void setLabelCell(CellData labelCell) {
        this.labelCell = labelCell;
    }

    public void setPremiumCell(CellData premiumCell) {
        this.premiumCell = premiumCell;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
