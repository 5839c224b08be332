package com.pelrofen.cardedit;

/**
 * Posted when the card style's theme colour changes; the card editor recolours its tabs with it.
 */
public class ThemeColorEvent {
    public final String colorHex;

    public ThemeColorEvent(String colorHex) {
        this.colorHex = colorHex;
    }
}
