package com.pelrofen.isad;

import com.pelrofen.BCRLite.R;

/** Layouts of the ad test screens. */
class LayoutIds {
    static final int adLayout = R.layout.isad_test;
}
