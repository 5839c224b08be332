/*
 * Handles the confirm button of the delete dialog: it logs the confirmation, then starts a
 * DeleteMultiCardTask for the captured contact and ecard ids. The adapter and list position are
 * kept so that DeleteResultCallback can remove that row once the task reports success.
 */
package com.pelrofen.camcard.multiCards;

import android.content.DialogInterface;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelrofen.logagent.LogAgent;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final ItemClickListener itemClick;
    final String ecardId;
    final long cardId;
    final BaseQuickAdapter adapter;
    final int position;

    ConfirmDeleteListener(ItemClickListener itemClick, String id, long contactId, BaseQuickAdapter adapter, int index) {
        this.itemClick = itemClick;
        this.ecardId = id;
        this.cardId = contactId;
        this.adapter = adapter;
        this.position = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent.action("CCMultiCard", "click_delete_card_confirm"
                , LogAgent.json().add("ecard_id", ecardId).get());
        // 调用删除multi card的接口
        DeleteMultiCardTask task = new DeleteMultiCardTask(itemClick.fragment.getContext(), cardId, ecardId,
                new DeleteResultCallback(this));
        // doInBackground ignores its parameters, so an empty array is enough.
        task.execute(new String[0]);
    }
}
