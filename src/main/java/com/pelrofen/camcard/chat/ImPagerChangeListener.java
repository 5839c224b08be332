/*
 * Keeps the image viewer in step with its pager. On each page selection it refreshes that page's
 * view, records the position and updates the title. Scroll events are ignored.
 */
package com.pelrofen.camcard.chat;

import androidx.viewpager.widget.ViewPager;

class ImPagerChangeListener implements ViewPager.OnPageChangeListener {
	final ShowImImageActivity activity;
	
	ImPagerChangeListener(ShowImImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {

	}

	@Override
	public void onPageSelected(int paramInt) {
		activity.updateItemView(paramInt);

		this.activity.currentPosition = paramInt;
		// The title is 1-based: selecting page 0 of 5 shows "1/5".
		String localString = this.activity.currentPosition + 1 + "/"
				+ this.activity.adapter.getCount();
		this.activity.setTitle(localString);
	}

	@Override
	public void onPageScrollStateChanged(int paramInt) {

	}

}
