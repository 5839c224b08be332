/*
 * Names the raw resources of the three apps that ship with the list: one logo each, six
 * screenshots for the first app and five for each of the other two.
 */
package com.pelrofen.appstar;

import com.pelrofen.BCRLite.R;

/** Logos and screenshots of the apps that ship with the list. */
class RawIds {
	/**
	 * The bundled apps' logos, one per app, are kept as raw resources rather than drawables.
	 */
	static final int firstAppLogo = R.raw.appstar_first_app_logo;
	static final int secondAppLogo = R.raw.appstar_second_app_logo;
	static final int thirdAppLogo = R.raw.appstar_third_app_logo;
	/**
	 * ImageTask reads an all-digit screenshot entry as a raw resource id, which is the form in
	 * which ids like these can be listed in an AppItem.
	 */
	static final int firstAppScreen1 = R.raw.appstar_first_app_screen_1;
	static final int firstAppScreen2 = R.raw.appstar_first_app_screen_2;
	static final int firstAppScreen3 = R.raw.appstar_first_app_screen_3;
	static final int firstAppScreen4 = R.raw.appstar_first_app_screen_4;
	static final int firstAppScreen5 = R.raw.appstar_first_app_screen_5;
	static final int firstAppScreen6 = R.raw.appstar_first_app_screen_6;
	static final int secondAppScreen1 = R.raw.appstar_second_app_screen_1;
	static final int secondAppScreen2 = R.raw.appstar_second_app_screen_2;
	static final int secondAppScreen3 = R.raw.appstar_second_app_screen_3;
	static final int secondAppScreen4 = R.raw.appstar_second_app_screen_4;
	static final int secondAppScreen5 = R.raw.appstar_second_app_screen_5;
	static final int thirdAppScreen1 = R.raw.appstar_third_app_screen_1;
	static final int thirdAppScreen2 = R.raw.appstar_third_app_screen_2;
	static final int thirdAppScreen3 = R.raw.appstar_third_app_screen_3;
	static final int thirdAppScreen4 = R.raw.appstar_third_app_screen_4;
	static final int thirdAppScreen5 = R.raw.appstar_third_app_screen_5;
}
