package com.pelrofen.util;

/**
 * The text scale the user picked on the font size screen (1, 1.3 or 1.5), kept for this run of
 * the app; Util keeps it across runs.
 */
public class FontConfig {

    public static float fontScale = 1f;
}
