/*
 * Shows a full-screen pager of images whose names or file URLs arrive in EXTRA_ARRAY_DATA, opening
 * at EXTRA_POSITION. The page indicator is shown only when there is more than one image. Each page
 * first shows a bitmap decoded on the spot, or a download-failed drawable, then hands its resolved
 * path to the local image loader. Tap and long-press listeners on each page receive the adapter,
 * and through its activity field they can reach the viewer and its fields.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import app.cloud.BitmapUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.view.CustomImageView;
import com.pelrofen.view.ImageViewPage;
import com.pelrofen.view.Indicator;

public class ShowInfoFlowImageActivity extends FragmentActivity{
    private ImageViewPage viewPager = null;
    private ImagePagerAdapter imagePagerAdapter = null;
    private LocalImageLoader imageLoader = null;
    Indicator indicator = null;
    private String[] imageUrls = null;
    int position = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_show_info_flow_image);
        
        Intent intent = getIntent();
        // The extra is required, because imageUrls.length is read unconditionally below.
        imageUrls = intent.getStringArrayExtra("EXTRA_ARRAY_DATA");
        // Without EXTRA_POSITION the index stays -1 and is passed to the pager and the indicator
        // as is.
        position = intent.getIntExtra("EXTRA_POSITION", -1);
        
        
        Handler handler = new Handler();
        imageLoader = LocalImageLoader.getInstance(handler);
        indicator = (Indicator) this.findViewById(R.id.indicator);
        viewPager = (ImageViewPage) findViewById(R.id.viewpager_show_image);
        imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));
        viewPager.setCurrentItem(position);
        
        indicator.setPageCount(imageUrls.length);
        indicator.setCurrentPage(position);
        
        if (imageUrls.length > 1)
        {
            indicator.setVisibility(View.VISIBLE);
        }
        else
        {
            indicator.setVisibility(View.GONE);
        }
    }
    
    class ImagePagerAdapter extends PagerAdapter
    {
        // outer activity, used by the page listeners
        final ShowInfoFlowImageActivity activity = ShowInfoFlowImageActivity.this;
        
        /**
         * Builds a timestamped .jpg name in the card images directory and makes sure the directory
         * exists; the file itself is not created here.
         */
        final String createSavePath()
        {
            String fileName = Const.cardImagesDir + ChatMediaUtils.getTimestampName(".jpg");
            ChatMediaUtils.ensureDirectory(Const.cardImagesDir);
            return fileName;
        }
        
        @Override
        public int getCount ()
        {
            return imageUrls.length;
        }
        
        @Override
        public boolean isViewFromObject (View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
        
        /**
         * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged
         * instead of keeping existing ones.
         */
        @Override
        public int getItemPosition (Object object)
        {
            return POSITION_NONE;
        }
        
        @Override
        public void destroyItem (View container, int position, Object object)
        {
            View view = (View) object;
            ((ViewGroup) container).removeView(view);
        }
        
        @Override
        public Object instantiateItem (ViewGroup container, final int position)
        {
            final View viewPagerItem = View.inflate(ShowInfoFlowImageActivity.this, R.layout.info_flow_image_page_item, null);
            CustomImageView imageView = (CustomImageView) viewPagerItem.findViewById(R.id.imageview);
            String imageUrl = imageUrls[position];
            final String imagePath;
            if (imageUrl.startsWith("file://"))
            {
                imagePath = imageUrl.replace("file://", "");
            }
            else
            {
                imagePath = Const.imOriginalDir + imageUrl;
            }
            // This decode always joins the original directory with the raw entry, whatever its
            // scheme. When it yields nothing, the download-failed drawable is shown instead.
            Bitmap bitmap = BitmapUtils.loadBitmap(Const.imOriginalDir + imageUrls[position]);
            if (bitmap == null)
            {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note_image_download_failed);
            }
            
            if (bitmap != null)
            {
                imageView.setBitmap(bitmap);
            }
            
            imageView.setTapListener(new ImageCloseListener(this));
            
            imageView.setLongPressListener(new SaveImageLongClickListener(this, imagePath));
            
            // Hands the resolved path and the view to the local image loader, with
            // ViewBitmapCallback receiving the adapter.
            imageLoader.load(imagePath, 3, imageView, false, new ViewBitmapCallback(this));
            imageView.setViewPager((ImageViewPage) container);
            // The page view is both added and returned as the key object, which isViewFromObject
            // matches by identity and destroyItem removes.
            container.addView(viewPagerItem);
            return viewPagerItem;
        }
    }

}
