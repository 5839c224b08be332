package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.camcard.StringIds;

/**
 * The mail picked in the old card view's LinkedIn chooser: the card's person is sent the LinkedIn
 * message at it; a failed send tells so and drops the stored LinkedIn sign-in.
 */
class LinkedInEmailSelectListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    LinkedInEmailSelectListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LinkedInSearchHelper helper = new LinkedInSearchHelper();
        String msg = card.getString(StringIds.message_text);
        String hitrates = card.getString(StringIds.linked_in_hitrates);
        if (helper.sendMessage(card.emails[which], card.firstName, card.lastName, msg, hitrates)) {
            Toast.makeText(card, StringIds.linkedInMessageSent, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(card, StringIds.linkedInAuthFailed, Toast.LENGTH_LONG).show();
            card.clearLinkedInAuth();
        }
    }
}
