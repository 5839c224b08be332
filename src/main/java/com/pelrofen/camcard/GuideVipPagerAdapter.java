/*
 * Pager adapter that reports zero pages. destroyItem removes the given page view from the
 * container, and isViewFromObject treats each page's key object as its view.
 */
package com.pelrofen.camcard;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class GuideVipPagerAdapter extends PagerAdapter {

    @Override
    public final void destroyItem(@NonNull View view, int i, @NonNull Object o) {

        View mView = (View) o;
        ((ViewGroup) view).removeView(mView);

    }

    @Override
    public final int getCount() {
        return 0;
    }


    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        throw null;
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object o) {

        // This is an identity check, so it only matches when the key object passed in is the same
        // view instance.
        return view == o;

    }

}
