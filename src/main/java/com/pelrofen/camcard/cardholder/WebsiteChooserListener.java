package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/** The web site picked in the card list's chooser opens, with "http://" put before it when it has no scheme. */
class WebsiteChooserListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;

    WebsiteChooserListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String website = list.websites[which];
        String lower = website.toLowerCase(Locale.ROOT);
        String url = (!lower.contains("http://") && !lower.contains("https://")) ? "http://" + website : website;
        list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
