/*
 * Decodes one app's screenshots on a background thread, then installs them in the activity's
 * gallery on the UI thread. doInBackground fills an array aligned with the app's screen list.
 * onPostExecute wraps that array in an adapter, links the dot indicators to the gallery selection,
 * gives the array to the activity in place of the old bitmaps and marks the screens ready. A
 * cancelled task stops decoding early and, being cancelled, does not reach onPostExecute.
 */
package com.pelrofen.appstar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes the screenshots of one app off the UI thread and shows them in the gallery; the dots
 * below follow the shown screenshot.
 */
class ImageTask extends AsyncTask<Void, Void, Bitmap[]> {
	final AppStarActivity activity;
	final AppItem app;

	ImageTask(AppStarActivity activity, AppItem app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	protected Bitmap[] doInBackground(Void... params) {
		ArrayList<String> screens = app.getScreens();
		// There is one slot per screenshot; slots skipped after a cancel stay null, as does a slot
		// whose stream cannot be decoded.
		Bitmap[] result = new Bitmap[screens.size()];
		for (int i = 0; i < result.length && !isCancelled(); i++) {
			String screen = screens.get(i);
			if (TextUtils.isDigitsOnly(screen)) {
				InputStream in = activity.getResources().openRawResource(Integer.parseInt(screen));
				try {
					result[i] = BitmapFactory.decodeStream(in);
				} finally {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			} else {
				result[i] = AppStarActivity.loadBitmapFromFile(screen);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(final Bitmap[] result) {
		// The activity may have closed while decoding, and its views are then left alone.
		if (activity.isFinishing()) {
			return;
		}
		activity.gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return result.length;
			}

			@Override
			public Object getItem(int position) {
				return result[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
				image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				image.setAdjustViewBounds(true);
				image.setImageBitmap(result[position]);
				return image;
			}
		});
		activity.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Dots are matched to gallery positions by index, so only the dot at the selected
				// position is marked.
				for (int i = 0; i < activity.screenViews.size(); i++) {
					ImageView dot = (ImageView) ((View) activity.screenViews.get(i)).findViewById(ViewIds.indicatorImage);
					dot.setImageResource(i == position ? DrawableIds.indicatorSelected : DrawableIds.indicatorNormal);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The old bitmaps are released before the new array replaces them, because the gallery now
		// shows only the new ones.
		activity.recycleBitmaps();
		activity.bitmaps = result;
		activity.bitmapCount = result.length;
		AppStarActivity.setScreensReady(activity);
	}
}
