package com.pelrofen.BCRLite;

import android.app.Activity;
import android.view.View;

import com.pelrofen.isad.AdVisibilityListener;

/**
 * The ad slot of the free edition follows the ad view: it hides when the ads hide.
 */
class LimitAdListener implements AdVisibilityListener {
	final CCApplication app;
	final Activity activity;

	LimitAdListener(CCApplication app, Activity activity) {
		this.app = app;
		this.activity = activity;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		View adView = activity.findViewById(R.id.view_isad);
		if (adView != null) {
			adView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
