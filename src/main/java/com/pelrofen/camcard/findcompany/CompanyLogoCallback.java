package com.pelrofen.camcard.findcompany;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

/**
 * Puts a loaded company logo into its row; a failed load keeps the placeholder.
 */
class CompanyLogoCallback implements ImageLoader2.AvatarLoadCallback {

    CompanyLogoCallback(CHCompanyListActivity.CompanyAdapter adapter) {
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String localPath) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
