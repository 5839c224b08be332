/*
 * A ViewPager adapter whose pages are views inflated from view_vip_guide_pager, with each page's
 * key object being the page View itself. That is why isViewFromObject compares by identity and
 * destroyItem can cast the object back and remove it from the container.
 */
package com.pelrofen.advancedaccount.discount;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pelrofen.camcard.R;

public class VipGuideAdapter extends PagerAdapter {
    @Override
    public final int getCount() {
        throw null;
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    @NonNull
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = View.inflate(null, R.layout.view_vip_guide_pager, null);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        throw null;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
