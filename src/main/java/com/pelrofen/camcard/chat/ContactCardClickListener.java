/*
 * Logs action 5823 and opens the card view for the user's own contact card, whichever view was
 * clicked.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.view.View;

import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.infoflow.ContactInfo;

class ContactCardClickListener implements View.OnClickListener {
	final ChatListAdapter owner;

	ContactCardClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Context context = owner.context;
		LogAgent2.action(5823);
		Context currentContext = owner.context;
		ContactInfo contact = ChatHelper.getMyContactInfo();
		// The card id comes from ChatHelper's own-contact info, and true is passed through to
		// ImIntents.openCardView.
		ImIntents.openCardView(owner.context, contact.getCardId(), true);
	}
}
