package com.pelrofen.camcard.cardholder;

import android.net.Uri;

/** The card holder provider's addresses, under the authority the application sets at start. */
public final class CardHolderUris {
    public static final Uri CONTENT_URI = Uri.parse("content://" + CardHolderConfig.getAuthority() + "/cards");
    /** Queried once at start so that the provider opens (and upgrades) its database. */
    public static final Uri CHECK_URI = Uri.parse("content://" + CardHolderConfig.getAuthority() + "/check");

    private CardHolderUris() {
    }
}
