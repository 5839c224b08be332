/*
 * Shows dialog 10, then on a worker thread turns each shared Uri into a file path and saves it
 * with BcrMainActivity.saveCardImage. The running count of saved images goes to importDialog, and
 * the dialog is removed at the end.
 */
package com.pelrofen.camcard;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.ArrayList;

/** Imports shared card pictures as new cards, showing their count in the import dialog. */
final class ImportImagesTask extends AsyncTask<Void, Integer, Integer> {
    private final BcrMainActivity activity;
    private final ArrayList<Parcelable> images;

    ImportImagesTask(BcrMainActivity activity, ArrayList<Parcelable> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(10);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int done = 0;
        for (Parcelable item : images) {
            // Each item must be a Uri; one that yields no path is skipped and not counted.
            String path = pathOf((Uri) item);
            if (path != null) {
                BcrMainActivity.saveCardImage(activity, path);
                done++;
            }
            // Published after every item, skipped or not, so for three images where the second has
            // no path the dialog shows 1, 1, 2.
            publishProgress(done);
        }
        return done;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (activity.importDialog != null) {
            activity.importDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        activity.removeDialog(10);
    }

    private String pathOf(Uri uri) {
        // file: Uris already carry their path; others are looked up in MediaStore's DATA column,
        // and a null or empty cursor gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
