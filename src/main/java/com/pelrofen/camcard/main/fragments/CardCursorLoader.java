package com.pelrofen.camcard.main.fragments;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/** The card holder list's cursor loader, kept with the callbacks that made it. */
class CardCursorLoader extends CursorLoader {
    final PeopleFragment.CardLoaderCallbacks callbacks;

    CardCursorLoader(PeopleFragment.CardLoaderCallbacks callbacks, Context context, Uri uri, String[] projection,
                     String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.callbacks = callbacks;
    }
}
