/*
 * Shows an info-flow entity's images either as one sized ImageView or as a grid of up to nine
 * square thumbnails, loading each from Const.CACHE_DIR by file name through LocalImageLoader.
 * Image size, gap and the aspect-ratio bounds are static. They are computed once from the screen
 * width and shared by every instance and every applyLayoutParams caller. bindEntity rebuilds the
 * grid on each call and tags each image view with its index. It attaches the click, long-click and
 * dim-on-touch listeners only while clicks are enabled. openImageViewer starts the full-screen
 * viewer.
 */
package com.pelrofen.camcard.infoflow.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.camcard.infoflow.ShowInfoFlowImageActivity;
import com.pelrofen.tianshu.infoflow.InfoFlowList.InfoFlowEntity;

import java.io.File;

public class InfoFlowListImageView extends LinearLayout {
    
    Context context   = null;
    /**
     * Nine slots in grid order; bindEntity expects at most nine image URLs, one per slot.
     */
    private int [] photoViewIds = {
            R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3,
            R.id.iv_photo4, R.id.iv_photo5, R.id.iv_photo6,
            R.id.iv_photo7, R.id.iv_photo8, R.id.iv_photo9,
    };
    /**
     * Zero means not yet computed; applyLayoutParams fills these four fields together on its first
     * call.
     */
    private static int imageSize;
    private static int gap;
    private static float ratioLow;
    private static float ratioHigh;
    private GridLayout  gridLayout = null;
    private LocalImageLoader imageLoader = null;
    String [] imageUrls = null;
    InfoFlowEntity entity;
    int position;
    private boolean clickEnabled = true;
    private OnLongClickListener longClickListener = new InfoFlowImageLongClickListener(this);
    private OnClickListener clickListener = new InfoFlowImageClickListener(this);
    /**
     * -1 when set by the two-argument bindEntity.
     */
    int highlightIndex;
    
    public InfoFlowListImageView(Context context) {
        super(context);
        this.context = context;
        initViews();
        // The Handler binds to the looper of the thread constructing the view.
        imageLoader = LocalImageLoader.getInstance(new Handler());
    }

    public InfoFlowListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        imageLoader = LocalImageLoader.getInstance(new Handler());
    }

    public InfoFlowListImageView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        this.context = context;
        initViews();
        imageLoader = LocalImageLoader.getInstance(new Handler());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public InfoFlowListImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
        imageLoader = LocalImageLoader.getInstance(new Handler());
    }
    
    private void initViews() {
        LinearLayout.inflate(context, R.layout.record_list_imageview, this);
        gridLayout = (GridLayout) findViewById(R.id.gl_photos);
    }
    
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }
    
    static void applyLayoutParams(Context context, LinearLayout.LayoutParams params, float aspectRatio) {
        // Computed once from the first caller's screen metrics; later calls reuse the values.
        if (imageSize == 0) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            gap = context.getResources().getDimensionPixelOffset(R.dimen.infoflow_image_gap);
            int cardMargin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
            // Example: a 1080 px screen with 32 px margins and an 8 px gap gives a 1016 px list,
            // so imageSize is (1016 - 16) / 3 = 333.
            int listWidth = screenWidth - cardMargin*2;
            // three images and two gaps fit in one row.
            imageSize = (listWidth - gap * 2) / 3;
            // after calculate the min/max act ratio.
            ratioLow = (float)imageSize / (imageSize * 2 + gap);
            // With those numbers ratioLow = 333 / 674 ≈ 0.49 and ratioHigh = 674 / 333 ≈ 2.02, the
            // narrowest and widest shapes one image may take before it is clamped.
            ratioHigh = (2 * imageSize + gap) / (float)imageSize;
        }
        
        if (params != null) {
            // aspectRatio is width over height. Beyond the bounds, the box is clamped to one cell
            // by two cells plus the gap. In between, the long side stays at 674 in the example and
            // the other side scales, so 0.75 gives 505 by 674 and 1.5 gives 674 by 449.
            if (aspectRatio <= ratioLow) {
                params.width = imageSize;
                params.height = 2 * imageSize + gap;
            } else if (aspectRatio >= ratioHigh) {
                params.width = 2 * imageSize+ gap;
                params.height = imageSize;
            } else if (aspectRatio <= 1 && aspectRatio > ratioLow) {
                params.width = (int)((2 * imageSize + gap) * aspectRatio);
                params.height = 2 * imageSize + gap;
            } else if (aspectRatio > 1 && aspectRatio < ratioHigh) {
                params.width = 2 * imageSize + gap;
                params.height = (int)((2 * imageSize +gap) / aspectRatio);
            }
        }
    }
    
    public void bindEntity(InfoFlowEntity entity, int position) {
        bindEntity(entity, position, -1);
    }
    
    public void bindEntity(InfoFlowEntity entity, int position, int highlightIndex) {
        this.entity = entity;
        this.position = position;
        this.highlightIndex = highlightIndex;
        imageUrls = this.entity.getImageUrls();
        
        if (imageSize == 0) {
            // Null params only initializes the shared sizes.
            applyLayoutParams(getContext(), null, 0);
        }
        // no image
        if (imageUrls == null || imageUrls.length == 0) {
            this.setVisibility(View.GONE);
            return;
        } else {
            this.setVisibility(View.VISIBLE);
        }
        // Both the single view and the grid are hidden first, so a reused view never shows both.
        ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
        gridLayout.setVisibility(View.GONE);
        iv_photo.setVisibility(View.GONE);
        if (imageUrls.length == 1) {
            // single image.
            iv_photo.setVisibility(View.VISIBLE);
            // The tag carries the image's index in imageUrls for the listeners.
            iv_photo.setTag(0);
            if (clickEnabled) {
                iv_photo.setOnTouchListener(new ImageDimTouchListener());
                iv_photo.setOnClickListener(clickListener);
                iv_photo.setOnLongClickListener(longClickListener);
            }
            final String url = imageUrls[0];
            String filePath = url;
            // support file://
            if (url.startsWith("file://")) {
                String urlString = url.replace("file://", "");
                File file = new File(urlString);
                filePath = Const.CACHE_DIR + file.getName();
            } else {
                filePath = Const.CACHE_DIR + filePath;
            }
            imageLoader.load(filePath, 1, iv_photo, false, new InfoFlowImageLoadCallback(this));
        } else {
            // multiple image, use grid.
            ImageView [] photos = new ImageView[photoViewIds.length];
            GridLayout.LayoutParams lp = null;
            for (int i=0; i<photoViewIds.length; i++) {
                photos[i] = (ImageView) findViewById(photoViewIds[i]);
                if (lp == null) {
                    // Margins are taken from the first slot's layout params before removeAllViews,
                    // then copied onto the fresh params that each slot gets.
                    lp = (GridLayout.LayoutParams) photos[i].getLayoutParams();
                }
            }
            gridLayout.removeAllViews();
            gridLayout.setVisibility(View.VISIBLE);
            int cols;
            // Four images use two columns, giving a two-by-two block; all other counts fill three
            // columns. Five rows let all nine slots fit at two columns, since slot 8 lands in row
            // 8 / 2 = 4.
            if (imageUrls.length == 4) {
                gridLayout.setColumnCount(cols = 2);
                gridLayout.setRowCount(5);
            } else {
                gridLayout.setColumnCount(cols = 3);
                gridLayout.setRowCount(3);
            }
            for (int i=0; i<photoViewIds.length; i++) {
                GridLayout.LayoutParams l = new GridLayout.LayoutParams(
                        GridLayout.spec(i/cols, 1),
                        GridLayout.spec(i%cols, 1));
                l.rightMargin = lp.rightMargin;
                l.bottomMargin = lp.bottomMargin;
                gridLayout.addView(photos[i], l);
            }
                    
            int index = 0;
            for (final String url : imageUrls) {
                ImageView photo = (ImageView) photos[index];
                photo.setVisibility(View.VISIBLE);
                photo.setTag(index);
                GridLayout.LayoutParams gridParams = (GridLayout.LayoutParams) photo.getLayoutParams();
                // Every grid cell is a square of imageSize, whatever the image's aspect ratio.
                gridParams.width = gridParams.height = imageSize;
                photo.setLayoutParams(gridParams);
                if (clickEnabled) {
                    photo.setOnTouchListener(new ImageDimTouchListener());
                    photo.setOnClickListener(clickListener);
                    photo.setOnLongClickListener(longClickListener);
                }
                String filePath = url;
                if (url.startsWith("file://")) {
                    String urlString = url.replace("file://", "");
                    File file = new File(urlString);
                    filePath = Const.CACHE_DIR + file.getName();
                } else {
                    filePath = Const.CACHE_DIR + filePath;
                }
                imageLoader.load(filePath, 1, photo, false, new InfoFlowImageFallbackCallback(this));
                index++;
            }
            
            // hide the rest unused image views.
            for (int i=index; i<photoViewIds.length; i++) {
                // Slots beyond the image count stay in the grid but are hidden.
                photos[i].setVisibility(View.GONE);
            }
        }
    }
    
    void openImageViewer(int position, String [] imageUrls) {
        Intent intent = new Intent(context, ShowInfoFlowImageActivity.class);
        intent.putExtra("EXTRA_ARRAY_DATA", imageUrls);
        intent.putExtra("EXTRA_POSITION", position);
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
