/*
 * Handles a long press on a pager image by showing a one-item dialog offering to save it locally.
 * The choice goes to SaveImageClickListener, which receives this listener and with it the image
 * path and adapter.
 */
package com.pelrofen.camcard.infoflow;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.view.CustomImageView;

class SaveImageLongClickListener implements CustomImageView.LongPressListener{
    final ShowInfoFlowImageActivity.ImagePagerAdapter pagerAdapter;
    final String imagePath;
    
    SaveImageLongClickListener (ShowInfoFlowImageActivity.ImagePagerAdapter adapter, String path)
    {
        pagerAdapter =adapter;
        this.imagePath = path;
    }

    @Override
    public void onLongPress2()
    {
        // The dialog is built on the adapter's activity, the image viewer.
        AlertDialog.Builder builder = new AlertDialog.Builder(pagerAdapter.activity);
        builder.setItems(new String[]{pagerAdapter.activity.getString(R.string.c_save_to_local)}, new SaveImageClickListener(this));
        builder.create().show();
    }
}
