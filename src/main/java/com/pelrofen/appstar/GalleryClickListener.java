package com.pelrofen.appstar;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.view.View;

/**
 * The free and full version buttons open the shown app's store page, or its web page when there
 * is no store.
 */
class GalleryClickListener implements View.OnClickListener {
	final AppStarActivity activity;

	GalleryClickListener(AppStarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppItem app = AppStarActivity.currentApp;
		if (app == null) {
			return;
		}
		boolean lite = v.getId() == ViewIds.liteButton;
		String marketUrl = lite ? app.getLiteMarketUrl() : app.getProMarketUrl();
		String webUrl = lite ? app.getLiteWebUrl() : app.getProWebUrl();
		try {
			if (!TextUtils.isEmpty(marketUrl)) {
				AppStarActivity.openUrl(activity, marketUrl);
				return;
			}
		} catch (ActivityNotFoundException e) {
			// no store app: the web page is opened instead
		}
		if (!TextUtils.isEmpty(webUrl)) {
			AppStarActivity.openUrl(activity, webUrl);
		}
	}
}
