package com.pelrofen.isad;

import com.pelrofen.BCRLite.R;

/** Views of the ad test screens. */
class ViewIds {
    static final int adButton = R.id.isad_button;
    static final int adView = R.id.view_isad;
}
