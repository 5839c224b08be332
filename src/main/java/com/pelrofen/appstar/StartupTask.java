package com.pelrofen.appstar;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads the app list off the UI thread (the saved one when there is one, else the one that ships
 * with the app), then fills the screen, shows the first app and looks for a newer list online.
 */
class StartupTask extends AsyncTask<Void, Void, ArrayList> {
	final AppStarActivity activity;
	private boolean fromResources;

	StartupTask(AppStarActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList doInBackground(Void... params) {
		ArrayList apps = null;
		if (activity.getFileStreamPath("AppInfo.xml").exists()) {
			apps = activity.loadAppsFromFile();
		}
		if (apps == null || apps.isEmpty()) {
			fromResources = true;
			apps = activity.loadAppsFromResource();
		}
		return apps;
	}

	@Override
	protected void onPostExecute(ArrayList apps) {
		if (apps == null || apps.isEmpty() || activity.isFinishing()) {
			return;
		}
		activity.appList = apps;
		if (fromResources) {
			AppStarActivity.loadDefaultResources(activity);
		} else {
			Iterator iterator = apps.iterator();
			while (iterator.hasNext()) {
				AppItem app = (AppItem) iterator.next();
				activity.bitmapByName.put(app.getName(), AppStarActivity.loadBitmapFromFile(app.getIcon()));
			}
		}
		AppStarActivity.initAppViews(activity);
		AppStarActivity.setAppClickListeners(activity);
		Iterator iterator = apps.iterator();
		while (iterator.hasNext()) {
			AppStarActivity.showAppLogo(activity, ((AppItem) iterator.next()).getName());
		}
		AppStarActivity.setIconsReady(activity);
		activity.liteButton.setOnClickListener(activity.galleryClickListener);
		activity.proButton.setOnClickListener(activity.galleryClickListener);
		// the first app is shown as if it had been tapped
		activity.appClickListener.onClick(activity.selectedView);
		if (!AppStarActivity.saving) {
			AppStarActivity.markSaving();
			new Thread(new Runnable() {
				@Override
				public void run() {
					AppStarActivity.updateFromInternet(activity.getApplicationContext());
					AppStarActivity.saving = false;
				}
			}, "appstar-update").start();
		}
	}
}
