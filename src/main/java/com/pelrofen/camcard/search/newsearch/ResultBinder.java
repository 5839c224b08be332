package com.pelrofen.camcard.search.newsearch;

import com.pelrofen.camcard.Util;

/** A load callback of ViewHolderLoader that shows one loaded card in its holder. */
interface ResultBinder extends ViewHolderLoader.ResultCallback {
    void bind(ViewHolderLoader.BaseViewHolder holder, Util.ContactInfo info);
}
