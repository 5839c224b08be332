/*
 * Deletes one attachment on the server, using the fragment's ecardId and the key held by the
 * owning DeleteConfirmListener. Only a non-null successful response removes the key from the
 * cached map, and every path, including a thrown exception, reports success or failure through
 * showUploadResult.
 */
package com.pelrofen.cardedit;

import com.pelrofen.tianshu.base.ApiContent;

import api.CardApi;

final class DeleteAttachmentRunnable implements Runnable {
    final DeleteConfirmListener owner;

    DeleteAttachmentRunnable(DeleteConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            ApiContent res = CardApi.deleteAttachment(owner.owner.fragment.ecardId, owner.key);
            if (res != null && res.isSuccess()) {
                CardInfoEditFragment.removeAttachment(owner.owner.fragment, owner.key);
                CardInfoEditFragment.showUploadResult(owner.owner.fragment, true);
            } else {
                CardInfoEditFragment.showUploadResult(owner.owner.fragment, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CardInfoEditFragment.showUploadResult(owner.owner.fragment, false);
        }
    }
}
