/*
 * Holds single-element attribute id arrays and index constants, all fixed once in the static
 * initializer.
 */
package com.pelrofen.camcard.discoverymodule;

/**
 * Styleable attribute arrays and their attribute indices.
 */
public final class StyleableIds {
    public static final int[] primaryIds;
    public static final int[] secondaryIds;
    public static final int defaultFlagA;
    public static final int defaultFlagB;

    static {
        primaryIds = new int[] {
                2130969229
        };
        secondaryIds = new int[] {
                2130968576
        };
        // Index 0 selects the only element of each one-element array.
        defaultFlagA = 0;
        defaultFlagB = 0;
    }
}
