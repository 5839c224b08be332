/*
 * Opens the info-flow detail screen for a link whose URL is stored in the clicked view's tag.
 */
package com.pelrofen.camcard.chat;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.infoflow.InfoFlowDetailInfoActivity;

class InfoFlowLinkClickListener implements View.OnClickListener {
	final ChatListAdapter owner;

	InfoFlowLinkClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		String url = (String) v.getTag();
		// A null or empty tag does nothing.
		if (!TextUtils.isEmpty(url)) {
			// A query of info_id=42 yields "42", and a URL without info_id passes a null extra.
			String id = Uri.parse(url).getQueryParameter("info_id");
			Intent intent = new Intent(owner.context, InfoFlowDetailInfoActivity.class);
			intent.putExtra("EXTRA_INFO_ID", id);
			owner.context.startActivity(intent);
		}
	}
}
