/*
 * Click handler that reads the movement method's sensible flag. When the flag is set, it passes
 * the value from onLinkClick() to callback.onUrlClick and clears the flag; otherwise
 * callback.onLinkClick runs.
 */
package com.pelrofen.camcard.infoflow.view;

import android.view.View;

final class LinkToggleClickListener implements View.OnClickListener {

	final LinkUtils.TouchLinkMovementMethod link;
	final LinkUtils.OnLinkClickListener callback;
	
	LinkToggleClickListener(LinkUtils.TouchLinkMovementMethod touchLinkMovementMethod, LinkUtils.OnLinkClickListener onLinkClickListener) {
		link = touchLinkMovementMethod;
		callback = onLinkClickListener;
	}
	public void onClick(View view) {
		if (link.isSensible()) {
			callback.onUrlClick(link.onLinkClick());
			link.setSensible(false);
		} else {
			callback.onLinkClick();
		}
	}
}
