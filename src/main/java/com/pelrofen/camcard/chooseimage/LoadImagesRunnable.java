/*
 * Loads every image in the media store, newest modified first, into the activity's image list and
 * groups the images into albums by bucket name. It then sends message 0 to the activity's handler.
 * The first album is a synthetic all-images entry whose cover is the newest image. That entry
 * never receives positions, so its getCount stays 0.
 */
package com.pelrofen.camcard.chooseimage;

import android.database.Cursor;
import android.provider.MediaStore;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chooseimage.data.AlbumItem;
import com.pelrofen.camcard.chooseimage.data.Image;

class LoadImagesRunnable implements Runnable {
    final ChooseImageActivity activity;

    LoadImagesRunnable(ChooseImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Lowers this worker thread to background priority (10) so the scan competes less with the
        // UI thread.
        android.os.Process.setThreadPriority(10);
        String[] projection = {
                "_id", "_size", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "_data"
        };
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int position = cursor.getPosition();
                long id = cursor.getLong(0);
                String bucketName = cursor.getString(2);
                Image image = new Image(id, cursor.getLong(1),
                        bucketName, cursor.getString(3));
                activity.allImages.add(image);
                AlbumItem item = new AlbumItem(bucketName, id, false);
                // The first album is the one holding all images
                if (activity.albums.size() == 0) {
                    activity.currentAlbum = new AlbumItem(activity.getString(R.string.cc_62_0208a), id, true);
                    activity.albums.add(activity.currentAlbum);
                }
                // contains and indexOf match by name only, so rows from the same bucket share one
                // AlbumItem. For example, buckets Camera, Download, Camera give the albums [all,
                // Camera{0,2}, Download{1}].
                if (activity.albums.contains(item)) {
                    activity.albums.get(activity.albums.indexOf(item)).addPosition(position);
                } else {
                    item.addPosition(position);
                    activity.albums.add(item);
                }
            }
            cursor.close();
        }
        activity.handler.sendEmptyMessage(0);
    }
}
