/*
 * Runs when the user confirms deleting a card update from the list's long-press dialog. It deletes
 * the update by its VCF id, then submits "Delete" feedback when the message subtype maps to a
 * non-empty parser type.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelrofen.camcard.entity.CardUpdateEntity;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final CardUpdateEntity entity;
    final CardUpdateListFragment fragment;

    DeleteConfirmListener(CardUpdateListFragment cardUpdateListFragment, CardUpdateEntity cardUpdateEntity) {
        this.fragment = cardUpdateListFragment;
        this.entity = cardUpdateEntity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletion happens before the feedback check, so it takes place even when no parser type
        // exists; the dialog's cancel button has no listener.
        CardUpdateHelper.deleteCardUpdate(this.fragment.getActivity(), this.entity.mVCF_ID);
        String parserType = MsgFeedbackEntity.parserType("2", this.entity.robotSubType);
        if (!TextUtils.isEmpty(parserType)) {
            ColorResolver.submitFeedback(this.fragment.getActivity().getApplication(), new MsgFeedbackEntity(this.entity.robotMsgId, parserType, "Delete"));
        }
    }
}
