package com.pelrofen.appstar;

import com.pelrofen.BCRLite.R;

/** Pictures of the app list screen. */
class DrawableIds {
	static final int indicatorNormal = R.drawable.appstar_indicator_normal;
	static final int indicatorSelected = R.drawable.appstar_indicator_selected;
}
