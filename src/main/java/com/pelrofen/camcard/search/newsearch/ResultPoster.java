/*
 * Runnable that ViewHolderLoader posts to its handler with a finished request and its ContactInfo.
 * When run, it casts the request's callback to ResultBinder and binds the info to the holder, but
 * only if the holder is still tagged with the request's contact id.
 */
package com.pelrofen.camcard.search.newsearch;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;

final class ResultPoster implements Runnable {
    final ViewHolderLoader.LoadRequest request;
    final Util.ContactInfo info;

    ResultPoster(ViewHolderLoader.LoadRequest request, Util.ContactInfo info) {
        this.request = request;
        this.info = info;
    }

    @Override
    public final void run() {
        ViewHolderLoader.LoadRequest request = ResultPoster.this.request;
        // The holder may have been rebound to another contact meanwhile
        if (request.holder.rootView.getTag(R.id.viewholder_id).equals(request.contactId)) {
            ((ResultBinder) request.callback).bind(request.holder, info);
        }
    }
}
