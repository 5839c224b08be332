package com.pelrofen.camcard.chat;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the image viewer's position and title in step with the pager.
 */
class ImPagerChangeListener implements ViewPager.e {
	final ShowImImageActivity activity;
	
	ImPagerChangeListener(ShowImImageActivity activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see androidx.viewpager.widget.ViewPager.e#a(int, float, int)
	 */
	@Override
	public void a(int paramInt1, float paramFloat, int paramInt2) {

	}

	/* (non-Javadoc)
	 * @see androidx.viewpager.widget.ViewPager.e#b(int)
	 */
	@Override
	public void b(int paramInt) {
		// Called before currentPosition changes, so it still holds the previous page.
		ShowImImageActivity.access$4100(activity, paramInt);

		this.activity.currentPosition = paramInt;
		// The title is 1-based: index 2 of 5 pages gives "3/5".
		String localString = this.activity.currentPosition + 1 + "/"
				+ this.activity.adapter.getCount();
		this.activity.setTitle(localString);
	}

	/* (non-Javadoc)
	 * @see androidx.viewpager.widget.ViewPager.e#a(int)
	 */
	@Override
	public void a(int paramInt) {

	}

}
