/*
 * Holds one app's entry: its texts, an icon, store and web links for the lite and pro editions, a
 * screenshot version and a screenshot list filled through addScreen.
 */
package com.pelrofen.appstar;

import java.util.ArrayList;

/**
 * One app of the list: its texts, store and web pages for the lite and pro editions, and its
 * screenshots (raw resource ids or file paths).
 */
class AppItem {
	private String name;
	private String icon;
	private String desc;
	private String liteMarketUrl;
	private String liteWebUrl;
	private String proMarketUrl;
	private String proWebUrl;
	private String review;
	private String screensVersion;
	/**
	 * The list is created once and never replaced, so getScreens hands out the live list;
	 * ImageTask reads an all-digit entry as a raw resource id and any other entry as a file path.
	 */
	private final ArrayList<String> screens = new ArrayList<String>();

	String getName() { return name; }
	void setName(String name) { this.name = name; }
	String getIcon() { return icon; }
	void setIcon(String icon) { this.icon = icon; }
	String getDesc() { return desc; }
	void setDesc(String desc) { this.desc = desc; }
	String getLiteMarketUrl() { return liteMarketUrl; }
	void setLiteMarketUrl(String url) { this.liteMarketUrl = url; }
	String getLiteWebUrl() { return liteWebUrl; }
	void setLiteWebUrl(String url) { this.liteWebUrl = url; }
	String getProMarketUrl() { return proMarketUrl; }
	void setProMarketUrl(String url) { this.proMarketUrl = url; }
	String getProWebUrl() { return proWebUrl; }
	void setProWebUrl(String url) { this.proWebUrl = url; }
	String getReview() { return review; }
	void setReview(String review) { this.review = review; }
	String getScreensVersion() { return screensVersion; }
	void setScreensVersion(String version) { this.screensVersion = version; }
	ArrayList<String> getScreens() { return screens; }
	void addScreen(String screen) { screens.add(screen); }
}
