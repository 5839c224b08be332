/*
 * Shows the capture tips as ViewPager pages with a dot indicator. TipsAdapter builds one page per
 * string in TIPS, each holding the tip text and a button wired to CaptureTipsNextListener. A
 * separate page listener keeps the indicator on the page being shown.
 */
package com.pelrofen.camcard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.view.Indicator;

/**
 * Pages through the tips on taking a good card picture, opened from the capture screen's more
 * menu. Each page's button moves to the next tip; the last one closes the screen.
 */
public class CaptureTipsActivity extends AppCompatActivity {

    private static final int[] TIPS = {R.string.c_capture_tips_1, R.string.c_capture_tips_2,
            R.string.c_capture_tips_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_tips);
        ViewPager pager = (ViewPager) findViewById(R.id.capture_tips_pager);
        Indicator indicator = (Indicator) findViewById(R.id.capture_tips_indicator);
        // The indicator takes its count from the same array as the adapter, so adding a tip to
        // TIPS keeps both in step.
        indicator.setPageCount(TIPS.length);
        pager.setAdapter(new TipsAdapter(this, TIPS, pager));
        pager.addOnPageChangeListener(new IndicatorPageListener(this, indicator));
    }

    static class TipsAdapter extends PagerAdapter {
        final CaptureTipsActivity activity;
        final int[] tips;
        final ViewPager pager;

        TipsAdapter(CaptureTipsActivity activity, int[] tips, ViewPager pager) {
            this.activity = activity;
            this.tips = tips;
            this.pager = pager;
        }

        @Override
        public int getCount() {
            return tips.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(activity, R.layout.capture_tips_item, null);
            ((TextView) view.findViewById(R.id.capture_tips_text)).setText(tips[position]);
            Button next = (Button) view.findViewById(R.id.capture_tips_next);
            // Only the last page's button reads "got it": with three tips, position 2 gives 2 + 1
            // >= 3.
            next.setText(position + 1 >= tips.length ? R.string.button_got_it : R.string.c_capture_tips_next);
            // Each button gets its own listener, bound to its page's position and to the pager.
            next.setOnClickListener(new CaptureTipsNextListener(this, position, pager));
            // instantiateItem must add the page to the container itself and return the key that
            // isViewFromObject compares; here the view serves as its own key.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
