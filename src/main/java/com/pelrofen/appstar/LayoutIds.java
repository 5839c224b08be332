package com.pelrofen.appstar;

import com.pelrofen.BCRLite.R;

/** Layouts of the app list screen. */
class LayoutIds {
	static final int main = R.layout.appstar_main;
	static final int screenIndicator = R.layout.appstar_screen_indicator;
	static final int appItem = R.layout.appstar_app_item;
}
