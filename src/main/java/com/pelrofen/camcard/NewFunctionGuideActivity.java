/*
 * Full-screen guide that pages through images with captions in a ViewPager, with next, previous
 * and close buttons and a page indicator. onCreate builds the adapter from parallel image and
 * caption resource arrays, here holding one page. The adapter, the page-change callback and the
 * click handler share currentPosition to move between pages. Decoded bitmaps are cached per page
 * so that revisiting a page reuses them. The next button pulses once after a delay until the user
 * pages or taps next.
 */
package com.pelrofen.camcard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.view.IndicatorView;

public class NewFunctionGuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    
    private IndicatorView indicatorView;
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private ImageView beforeButton, closeButton;
    ImageView nextButton ;
    /**
     * Stays -1 until the first page is instantiated; next and previous compute their target from
     * it.
     */
    private int currentPosition = -1;
    /**
     * Sized to the page count on first instantiation; each slot stays null until that page
     * decodes.
     */
    private BitmapDrawable[] drawableCache = null;
    /**
     * Set to null once cancelled so that the delayed start cannot run it again.
     */
    Animation nextAnimation = null;
    public class GuidePagerAdapter extends PagerAdapter {
        final NewFunctionGuideActivity activity = NewFunctionGuideActivity.this;
        /**
         * Parallel to textIds and indexed by the same position, so textIds must be at least as
         * long.
         */
        int[] imageIds ;
        int[] textIds ;
        public GuidePagerAdapter(int[] imageIds, int[] textIds) {
            this.imageIds = imageIds ;
            this.textIds = textIds;
        }
        
        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = (View) object;
            ((ViewGroup)container).removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(NewFunctionGuideActivity.this, R.layout.new_function_pager_item, null);
            view.setOnClickListener(new NewFunctionClickListener(this));
            // With a single page there is nowhere to go, so next is hidden and close shown;
            // otherwise the next hint starts after 1000 ms.
            if (position == 0) {
                if (pagerAdapter.imageIds.length == 1) {
                    nextButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (nextAnimation != null) {
                                nextButton.startAnimation(nextAnimation);
                            }
                        }
                    }, 1000);
                }
                // Records the start page so that next works from it: from -1, tapping next would
                // target page 0 instead of 1.
                currentPosition = position;
            }
            if (drawableCache == null) {
                drawableCache = new BitmapDrawable[pagerAdapter.imageIds.length];
            }
            BitmapDrawable drawable = drawableCache[position];
            if (drawable == null) {
                Resources resources = getResources();
                int res = imageIds[position];
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Full-size ARGB_8888 decode, which takes 4 bytes per pixel.
                    drawable = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, res, opts));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // retry at half resolution
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A sample size of 2 halves width and height, about a quarter of the memory.
                    // If this also fails, drawable stays null and the image is left blank.
                    opts.inSampleSize = 2;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    try {
                        drawable = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, res, opts));
                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // Only successful decodes are cached, so a failed page is decoded again the next time
            // it is instantiated.
            if (drawable != null) {
                drawableCache[position] = drawable;
            }
            ((ImageView)view.findViewById(R.id.guide_image)).setImageDrawable(drawable);
            ((TextView)view.findViewById(R.id.guide_text)).setText(getString(textIds[position]));
            container.addView(view);
            return view;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
    /**
     * Created on the thread that constructs the activity and used only to delay the hint
     * animation.
     */
    private Handler handler = new Handler();
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
         if (id == R.id.guide_next) {
             // The target is relative to currentPosition, which onPageSelected keeps current.
             // Tapping next also stops the hint permanently.
             viewPager.setCurrentItem(currentPosition + 1, true);
             if (nextAnimation != null) {
                 nextAnimation.cancel();
                 nextAnimation = null;
                 nextButton.clearAnimation();
             }
         } else if (id == R.id.guide_before) {
             viewPager.setCurrentItem(currentPosition - 1, true);
         } else if (id == R.id.guide_close) {
             finish();
         }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_function_guide);
        nextAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_new_function_guide_next);
        nextAnimation.setAnimationListener(new GuideAnimationListener(this));
        viewPager = (ViewPager) findViewById(R.id.function_guide_viewpager);
        indicatorView = (IndicatorView) findViewById(R.id.function_indicator);
        nextButton =(ImageView) findViewById(R.id.guide_next);
        nextButton.setOnClickListener(this);
        beforeButton = (ImageView) findViewById(R.id.guide_before);
        beforeButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.guide_close);
        closeButton.setOnClickListener(this);
        // One image and one caption per page; adding a page needs an entry in both arrays.
        final int[] imageids = new int[] {R.drawable.img_guide} ;
        final int[] textids = new int[] {R.string.cc_new_function_guide1};
     
        pagerAdapter = new GuidePagerAdapter(imageids, textids);
        viewPager.setAdapter(pagerAdapter);
        // The indicator gets the same count as the adapter so that its dots match the pages.
        indicatorView.setCount(imageids.length);
        viewPager.addOnPageChangeListener(this);
    }
    

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the guide is not shown again once the screen leaves view.
        finish();
    }
        
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        indicatorView.setPosition(position);
        // First page shows next and hides previous; last page shows previous and close; middle
        // pages show both arrows.
        if (position == 0) {
            nextButton.setVisibility(View.VISIBLE);
            beforeButton.setVisibility(View.GONE);
        } else if (position == pagerAdapter.imageIds.length - 1) {
            nextButton.setVisibility(View.GONE);
            beforeButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            beforeButton.setVisibility(View.VISIBLE);
        }
        // Any page change stops the hint for good, like tapping next does.
        if (nextAnimation != null) {
            nextAnimation.cancel();
            nextAnimation = null;
            nextButton.clearAnimation();
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
}
