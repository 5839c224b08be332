/*
 * Handles the delete confirmation click by starting a new thread that runs DeleteRunnable, which
 * keeps the feedback, message and file work off the dialog's thread.
 */
package com.pelrofen.camcard.message.fragment;

import android.content.DialogInterface;

import com.pelrofen.camcard.message.entity.RecommendEntity;

class DeleteConfirmListener  implements DialogInterface.OnClickListener {

    final CardRecommendListFragment fragment;
    final RecommendEntity entity;
    DeleteConfirmListener(CardRecommendListFragment fragment, RecommendEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(new DeleteRunnable(this)).start();
    }
}
