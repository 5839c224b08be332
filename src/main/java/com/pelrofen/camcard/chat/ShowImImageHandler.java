/*
 * Runs the image viewer's UI updates. 100 redraws the page at arg1 if its view is on screen. 101
 * restores the "view original" bar with the file size. 102 hides that bar. 103 and 104 show or
 * hide the save menu, but only when arg1 is the current page. Other codes only reach the base
 * handler.
 */
package com.pelrofen.camcard.chat;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.views.ImageMessageDetailView;

class ShowImImageHandler extends Handler {
	
	final ShowImImageActivity activity;
	
	ShowImImageHandler(ShowImImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			int index = msg.arg1;
			ShowImImageActivity.ImageItem2 item = activity.adapter.getMessageAt(index);
			// The lookup tag must match the "ShowImImageActivity" plus index tag given to each
			// page view; pages not currently created return null and are skipped.
			View tmpView = activity.imageViewPage.findViewWithTag("ShowImImageActivity" + index);
			if (tmpView != null && tmpView instanceof ImageMessageDetailView) {
				((ImageMessageDetailView) tmpView).showImage(item, activity.handler, index);
			}
		} else if (msg.what == 101) {
			int index = msg.arg1;
			ShowImImageActivity.ImageItem2 item = activity.adapter.getMessageAt(index);
			activity.downloadContainer.setClickable(true);
			activity.downloadContainer.setVisibility(View.VISIBLE);
			activity.progressBar.setVisibility(View.GONE);
			activity.downloadButton.setText(activity.getString(R.string.c_im_btn_view_ori,
					ChatHelper.formatFileSize(item.fileMsg.content.size)));
		} else if (msg.what == 102) {
			// INVISIBLE, not GONE, so the bar keeps its space in the layout.
			activity.downloadContainer.setVisibility(View.INVISIBLE);
		} else if (msg.what == 103) {
			int index = msg.arg1;
			if (index == activity.currentPosition) {
				ShowImImageActivity.setSaveMenuVisible(activity, true);
			}
		} else if (msg.what == 104) {
			int index = msg.arg1;
			if (index == activity.currentPosition) {
				ShowImImageActivity.setSaveMenuVisible(activity, false);
			}
		}
		super.handleMessage(msg);
	}

}
