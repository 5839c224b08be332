package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The web site picked in the old card view's chooser opens, with "http://" put before it when it has none. */
class WebsiteSelectListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    WebsiteSelectListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = card.websites[which];
        if (!url.contains(card.httpPrefix) && !url.startsWith("https://")) {
            url = card.httpPrefix + url;
        }
        card.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
