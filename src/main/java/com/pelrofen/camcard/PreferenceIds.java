package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/**
 * The preference screens under the names the older screens use.
 */
public final class PreferenceIds {
    public static final int SYNC_SETTINGS_BASIC = R.xml.sync_settings_basic;
    public static final int SYNC_SETTINGS_FULL = R.xml.sync_settings_full;
}
