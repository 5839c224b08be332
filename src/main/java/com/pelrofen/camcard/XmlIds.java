package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/** The preference screens of the old settings. */
final class XmlIds {
    static final int settings = R.xml.setting;
}
