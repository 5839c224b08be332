/*
 * Runs when deletion is confirmed. It takes the entity from the tapped view's tag and hands it to
 * InfoFlowApi.insertInfoFlowEntity. It then removes the entity from the fragment's list and
 * refreshes the adapter.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;
import android.view.View;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowDeleteConfirmListener implements DialogInterface.OnClickListener {
    final View anchorView;
    final InfoFlowDeleteClickListener owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InfoFlowList.InfoFlowEntity infoFlowEntity = (InfoFlowList.InfoFlowEntity) this.anchorView.getTag();
        InfoFlowApi.insertInfoFlowEntity(infoFlowEntity);
        // The entity is removed from entities before notifyDataSetChanged so the list view redraws
        // from the updated data.
        this.owner.fragment.entities.remove(infoFlowEntity);
        this.owner.fragment.adapter.notifyDataSetChanged();
    }

    InfoFlowDeleteConfirmListener(InfoFlowDeleteClickListener infoFlowDeleteClickListener, View view) {
        this.owner = infoFlowDeleteClickListener;
        this.anchorView = view;
    }
}
