/*
 * On a reload event from an image detail view, toggles the viewer's chrome. Full screen and the
 * info panel are both switched using the current infoVisible, and only then is the flag flipped.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.chat.views.ImageMessageDetailView;

class ImageDetailToggleListener implements ImageMessageDetailView.OnImageReloadListener {
	
	final ShowImImageActivity.ImagePagerAdapter outer;
	
	ImageDetailToggleListener(ShowImImageActivity.ImagePagerAdapter imgAdapter) {
		this.outer = imgAdapter;
	}
	
	/* (non-Javadoc)
	 * @see com.pelrofen.camcard.chat.views.ImageMessageDetailView.OnImageReloadListener#onReload()
	 */
	@Override
	public void onReload() {
		this.outer.activity.setFullScreen(this.outer.activity.infoVisible);
		ShowImImageActivity.toggleFromInfo(this.outer.activity,
				this.outer.activity.infoVisible);
		this.outer.activity.infoVisible = !this.outer.activity.infoVisible;
	}
}
