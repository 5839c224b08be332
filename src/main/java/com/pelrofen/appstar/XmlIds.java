package com.pelrofen.appstar;

import com.pelrofen.BCRLite.R;

/** The app list that ships with the app. */
class XmlIds {
	static final int appInfo = R.xml.appstar_app_info;
}
