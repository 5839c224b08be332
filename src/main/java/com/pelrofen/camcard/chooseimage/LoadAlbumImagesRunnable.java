/*
 * Queries the media store for images, newest modified first, optionally limited to one album by
 * bucket display name. Each row is appended to the activity's image list, and then message 0 is
 * sent to the activity's handler.
 */
package com.pelrofen.camcard.chooseimage;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelrofen.camcard.chooseimage.data.Image;

class LoadAlbumImagesRunnable implements Runnable{

	final ImagePreviewActivity activity;
	final String albumName;

	LoadAlbumImagesRunnable(ImagePreviewActivity activity, String albumName) {
		this.activity = activity;
		this.albumName = albumName;
	}

    @Override
    public void run() {
        // The column order here fixes the cursor indices 0 to 3 read below.
        String[] projection = {
                "_id", "_size", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "_data"
        };
        String selection = null;
        String[] selectionArgs = null;
        // The sentinel "album_all" means no filter; any other name selects only rows whose bucket
        // display name equals it.
        if (!TextUtils.equals(albumName, "album_all")){
        	selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
        	selectionArgs = new String[]{String.valueOf(albumName)};
        }
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        		projection,
                selection, selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
        if (cursor != null) {
            while(cursor.moveToNext()) {
                Image image = new Image(cursor.getLong(0), cursor.getLong(1),
                        cursor.getString(2), cursor.getString(3));
                this.activity.allImages.add(image);
            }
            cursor.close();
        }
        // Sent even when the query returns null, so the waiting screen still refreshes, just with
        // no new images.
        this.activity.handler.sendEmptyMessage(0);
    }
}
