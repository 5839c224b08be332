/*
 * Gives short names to the view ids of the app list screen, which the appstar classes use with
 * findViewById.
 */
package com.pelrofen.appstar;

import com.pelrofen.BCRLite.R;

/** Views of the app list screen. */
class ViewIds {
	static final int titleView = R.id.appstar_title;
	static final int descView = R.id.appstar_desc;
	static final int reviewView = R.id.appstar_review;
	static final int liteButton = R.id.appstar_lite;
	static final int proButton = R.id.appstar_pro;
	static final int gallery = R.id.appstar_gallery;
	static final int scrollView = R.id.appstar_scroll;
	static final int appItemsLayout = R.id.appstar_apps;
	static final int screenLayout = R.id.appstar_screens;
	/**
	 * This id is looked up inside each dot view of activity.screenViews, in ImageTask.
	 */
	static final int indicatorImage = R.id.appstar_indicator;
	static final int appLogo = R.id.appstar_app_logo;
	static final int appName = R.id.appstar_app_name;
}
