/*
 * Gives the older screens constant aliases for the raw resources: the engine data file, then three
 * sets of a logo and numbered screens, with six screens in the first set and five each in the
 * second and third.
 */
package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/**
 * The raw resources under the names the older screens use.
 */
public final class RawIds {
    /**
     * Each alias reads its R.raw ID, so renaming or removing a raw file fails the build here.
     */
    public static final int bcr_engine_data = R.raw.bcr_engine_data;
    public static final int firstAppLogo = R.raw.first_app_logo;
    public static final int firstAppScreen1 = R.raw.first_app_screen1;
    public static final int firstAppScreen2 = R.raw.first_app_screen2;
    public static final int firstAppScreen3 = R.raw.first_app_screen3;
    public static final int firstAppScreen4 = R.raw.first_app_screen4;
    public static final int firstAppScreen5 = R.raw.first_app_screen5;
    public static final int firstAppScreen6 = R.raw.first_app_screen6;
    /**
     * The second set has screens 1 to 5 only, one fewer than the first.
     */
    public static final int secondAppLogo = R.raw.second_app_logo;
    public static final int secondAppScreen1 = R.raw.second_app_screen1;
    public static final int secondAppScreen2 = R.raw.second_app_screen2;
    public static final int secondAppScreen3 = R.raw.second_app_screen3;
    public static final int secondAppScreen4 = R.raw.second_app_screen4;
    public static final int secondAppScreen5 = R.raw.second_app_screen5;
    public static final int thirdAppLogo = R.raw.third_app_logo;
    public static final int thirdAppScreen1 = R.raw.third_app_screen1;
    public static final int thirdAppScreen2 = R.raw.third_app_screen2;
    public static final int thirdAppScreen3 = R.raw.third_app_screen3;
    public static final int thirdAppScreen4 = R.raw.third_app_screen4;
    public static final int thirdAppScreen5 = R.raw.third_app_screen5;
}
