/*
 * Binds a loaded result into its row on the handler's thread, but only if the row's tag still
 * equals the request's entity id, since the row may have been reassigned after the post.
 */
package com.pelrofen.camcard.message.fragment;

import com.pelrofen.BCRLite.R;

class BindRunnable implements Runnable {

    final AvatarLoader.LoadRequest request;
    final AvatarLoader.AvatarResult result;

    BindRunnable(AvatarLoader loader, AvatarLoader.LoadRequest request, AvatarLoader.AvatarResult result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void run() {
        if (this.request.holder.rootView.getTag(R.id.cardrecommendlist_id)
                .equals(this.request.entity.id)) {
            ((AvatarBinder) this.request.callback).bindView(this.request.holder, result);
        }
    }
}
