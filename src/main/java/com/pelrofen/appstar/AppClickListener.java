/*
 * Handles a tap on an app of the strip: it finds the tapped app, enlarges its view while shrinking
 * the previous one, fills its texts and screenshot dots, and starts a fresh ImageTask for its
 * screenshots.
 */
package com.pelrofen.appstar;

import android.view.View;

/**
 * A tap on an app of the strip shows that app: it grows, its texts and screenshots are shown.
 */
class AppClickListener implements View.OnClickListener {
	final AppStarActivity activity;

	AppClickListener(AppStarActivity activity) {
		this.activity = activity;
		activity.enlargeAnimation.setDuration(200);
		activity.enlargeAnimation.setFillAfter(true);
		activity.normalAnimation.setFillAfter(true);
	}

	@Override
	public void onClick(View v) {
		AppItem app = null;
		for (Object item : activity.appList) {
			// Views are compared by identity; if several apps map to the same view, the last one
			// in the list wins.
			if (activity.viewByName.get(((AppItem) item).getName()) == v) {
				app = (AppItem) item;
			}
		}
		if (app == null) {
			return;
		}
		AppStarActivity.currentApp = app;
		AppStarActivity.currentView = v;
		if (activity.selectedView != null && activity.selectedView != v) {
			activity.selectedView.startAnimation(activity.normalAnimation);
		}
		v.startAnimation(activity.enlargeAnimation);
		activity.selectedView = v;
		activity.titleView.setText(app.getName());
		activity.descView.setText(app.getDesc());
		activity.reviewView.setText(app.getReview());
		AppStarActivity.initScreenIndicators(activity, app.getScreens().size());
		// Cancelling the previous load keeps a late result from replacing the newly picked app's
		// gallery.
		if (activity.loadTask != null) {
			activity.loadTask.cancel(true);
		}
		activity.loadTask = new ImageTask(activity, app);
		activity.loadTask.execute();
	}
}
