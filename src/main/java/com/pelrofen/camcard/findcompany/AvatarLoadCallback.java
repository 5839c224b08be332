package com.pelrofen.camcard.findcompany;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.tianshu.enterpriseinfo.EmployeeItem;

/** An employee's avatar; when there is none the item is marked so that it is not asked again. */
class AvatarLoadCallback implements ImageLoader2.AvatarLoadCallback {
    final EmployeeItem item;

    AvatarLoadCallback(EmployeelistActivity.EmployeeAdapter adapter, EmployeeItem item) {
        this.item = item;
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String localPath) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            item.setHasAvatar(2);
        }
    }
}
