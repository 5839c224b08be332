package com.pelrofen.camcard.cardholder;

import android.view.View;

import com.pelrofen.camcard.ViewIds;

/**
 * The card list's action popup: call, message, mail, web site or map for the card shown in it;
 * the popup closes after the tap.
 */
class DetailClickListener implements View.OnClickListener {
    private final CardHolderList list;

    DetailClickListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.action_call) {
            list.callPhone();
        } else if (id == ViewIds.action_sms) {
            list.sendSmsToPhone();
        } else if (id == ViewIds.action_email) {
            list.sendEmailToAddress();
        } else if (id == ViewIds.action_website) {
            list.openWebsite();
        } else if (id == ViewIds.action_address) {
            list.showAddressChooser();
        }
        if (list.actionPopup.isShowing()) {
            list.actionPopup.dismiss();
        }
    }
}
