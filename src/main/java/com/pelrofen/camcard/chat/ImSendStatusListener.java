package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.chat.service.TaskQueue;

/**
 * Routes download results to the viewer handler according to the page.
 */
class ImSendStatusListener implements TaskQueue.UploadCallback {
	
	final ShowImImageActivity activity;
	
	ImSendStatusListener(ShowImImageActivity activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see com.pelrofen.camcard.chat.service.TaskQueue.UploadCallback#onResult(boolean, java.lang.String, int)
	 */
	@Override
	public void onResult(boolean success, String filePath, int position) {
		// Current page: success hides the download bar (102), failure restores it (101). Any
		// page: success redraws it with the original (100).
		if (position == this.activity.currentPosition) {
			if (success) {
				this.activity.handler.sendEmptyMessage(102);
			} else {
				this.activity.handler.sendMessage(this.activity.handler
						.obtainMessage(101, position, 0));
			}
		}
		if (success) {
			this.activity.handler.sendMessage(this.activity.handler
					.obtainMessage(100, position, 0));
		}
	}

}
