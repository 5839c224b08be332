/*
 * Toggles the like state of an info-flow item once the pre-operation check is confirmed for the
 * like view. It flips click_reliable, adjusts reliable_num on the item itself, sends the new state
 * to InfoFlowApi, and asks the list on pager page 0 to redraw the count on the tapped view.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.infoflow.InfoFlowListFragment;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class LikeInfoFlowAction implements PreOperationDialogFragment.ResultListener {
    final MessageCenterCallback owner;
    final int viewId;
    final InfoFlowList.InfoFlowEntity entity;
    final View view;

    LikeInfoFlowAction(MessageCenterCallback owner, int viewId,
                       InfoFlowList.InfoFlowEntity entity, View view) {
        this.owner = owner;
        this.viewId = viewId;
        this.entity = entity;
        this.view = view;
    }

    @Override
    public void onConfirm() {
        if (viewId == R.id.fl_good) {
            final boolean likedState;
            // A click_reliable of 1 means liked. Any other value counts as not liked and becomes
            // 1. Example: 1 with 5 likes becomes 0 with 4, and 0 with 5 likes becomes 1 with 6.
            if (entity.click_reliable == 1) {
                // 取消赞
                likedState = false;
                entity.click_reliable = 0;
                entity.reliable_num--;
            } else {
                // 点赞
                likedState = true;
                entity.click_reliable = 1;
                entity.reliable_num++;
            }
            // likedState carries the new state after the flip, not the old one.
            InfoFlowApi.postInfoFlowLike(entity.info_id, likedState);

            // Page 0 of the pager is cast to InfoFlowListFragment. The null and isAdded checks
            // skip the redraw when that page is not attached.
            InfoFlowListFragment listFragment = (InfoFlowListFragment) owner.fragment.pagerAdapter.fragments[0];
            if (listFragment != null && listFragment.isAdded()) {
                listFragment.bindGoodCount(view, entity);
            }
        }
    }

    @Override
    public void onCancel() {

    }
}
