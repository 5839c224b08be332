/*
 * Shows one image message at full size. showImage first tries the original file stored on the
 * device. If it loads, it is shown at once. If not, the view sends a message to the given handler,
 * shows a progress bar and the thumbnail if one exists, and asks LocalImageLoader to load the
 * original into the image view. An ImageLoadCallback receives that result. Taps, reload, boundary
 * and pager hooks are passed on to the inner CustomImageView.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.cloud.BitmapUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ShowImImageActivity;
import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.tianshu.imhttp.FileMsg;
import com.pelrofen.view.CustomImageView;
import com.pelrofen.view.ImageViewPage;

import java.io.File;

/**
 * view for showing image message in large size
 * 
 *
 */
public class ImageMessageDetailView extends FrameLayout {
    
    private Context context = null;
    private CustomImageView imageView = null;
    ProgressBar progressBar = null;
    /**
     * Stored here for use outside this class; nothing in this class calls it.
     */
    OnImageReloadListener reloadListener = null;

    public ImageMessageDetailView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    
    private void initViews() {
        inflate(context, R.layout.chat_show_image, this);
        imageView = (CustomImageView) findViewById(R.id.img_chat_photo);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        imageView.setTapListener(new ImageDetailClickListener(this));
    }
    
    public void setReloadListener(OnImageReloadListener listener) {
        reloadListener = listener;
    }

    public void showImage(ShowImImageActivity.ImageItem2 ii2, Handler imageProcessHandler, int index) {
        FileMsg file = ii2.fileMsg;
        // The original and the thumbnail are found by joining their directories with the same
        // content url.
        File fileToCheck = new File(Const.imOriginalDir + file.content.url);
        Bitmap bitmap = null;
        if (fileToCheck.exists()) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // On a 1080 × 1920 screen, the image is limited to 1080 for its side and 2,073,600
            // pixels in total.
            int maxLen = Math.min(dm.widthPixels, dm.heightPixels);
            int maxPixel = dm.widthPixels * dm.heightPixels;
            bitmap = BitmapUtils.loadBitmapScaled(fileToCheck.getAbsolutePath(), maxLen, maxPixel);
        }
        if (bitmap != null) {
            // A loaded original needs no progress bar.
            progressBar.setVisibility(View.GONE);
            setBitmapOrPlaceholder(bitmap, imageView);
        } else {
            // The handler gets message 104 with the page index as arg1.
            imageProcessHandler.sendMessage(imageProcessHandler.obtainMessage(104, index, 0));
            progressBar.setVisibility(View.VISIBLE);
            
            //show thumb first
            Bitmap bmThumb = BitmapUtils.loadBitmap(Const.imThumbDir + file.content.url);
            // Without a thumbnail, the view keeps whatever it showed before until the loader
            // finishes.
            if (bmThumb != null) {
                imageView.setImageBitmap(bmThumb);
            }
            
            LocalImageLoader.getInstance(imageProcessHandler).load(Const.imOriginalDir + file.content.url, 2, imageView, false, new ImageLoadCallback(this, imageProcessHandler, index));
            
        }
    }
    
    public interface OnImageReloadListener {
        public void onReload();
    }

    public ImageMessageDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();

    }

    public ImageMessageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * A null bitmap is replaced by the decoded no-picture resource. Nothing is set if that decode
     * also returns null.
     */
    final void setBitmapOrPlaceholder(Bitmap bitmap, CustomImageView imageView) {
        Bitmap bm;
        if(bitmap != null){
            bm=bitmap;
        }else{
            bm= BitmapFactory.decodeResource(getResources(), R.drawable.hints_no_pic);
        }
        if (bm != null) {
            imageView.setBitmap(bm);
        }
    }
    
    public void setImageListener(CustomImageView.BoundaryListener listener) {
        imageView.setStateListener(listener);
    }

    public void setImageViewPage(ImageViewPage pager) {
        imageView.setViewPager(pager);
    }

    /**
     * Clears the inner image view; nothing happens if it was never created.
     */
    public void recycle() {
        if (imageView != null) {
            imageView.clear();
        }
    }
}
