/*
 * Carries a holder and an image index to the loader; when the image is ready it posts the reload
 * through View.post, so the reload runs on the UI thread.
 */
package com.pelrofen.camcard.note.list.binder;

import com.pelrofen.camcard.cardinfo.NoteResLoader;
import com.pelrofen.camcard.note.list.holder.NoteViewHolder;

class ImageDownloadCallback implements NoteResLoader.OnImageReadyCallback {

    final NoteViewHolder view;
    final int position;

    ImageDownloadCallback(NoteItemBinder owner, NoteViewHolder view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onImageReady() {
        view.photosView.post(new ImageRefreshTask(this));
    }
}
