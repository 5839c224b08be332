/*
 * Dialog handler that confirms a contact choice: it returns the contact id captured at
 * construction as an OK result under "contact_id", then closes the host activity.
 */
package com.pelrofen.camcard.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class FriendSelectClickListener implements DialogInterface.OnClickListener {

    final FriendCardsListFragment fragment;
    final long contactId;

    FriendSelectClickListener(FriendCardsListFragment fragment, long contactId) {
        this.fragment = fragment;
        this.contactId = contactId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button this is set on gives the same result.
        Intent intent = new Intent();
        intent.putExtra("contact_id", contactId);
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        fragment.getActivity().finish();
    }
}
