/*
 * Dialog click listener whose onClick does nothing, whichever dialog or button fires it.
 */
package com.pelrofen.camcard.search.newsearch;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
