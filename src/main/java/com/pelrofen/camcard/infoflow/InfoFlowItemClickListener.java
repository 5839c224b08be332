/*
 * Handles a tap on an info-flow row whose adapter position is the view's plain tag. An entry in
 * examine_state 4 is resent in place: its state is reset, the cached failure is dropped, the send
 * is issued, and the fragment's failed-id list and like header are refreshed from the cache. Any
 * other entry opens the detail screen with request code 0x101 and reports an event for list types
 * 1 and 3 only.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowItemClickListener implements View.OnClickListener {
    final InfoFlowListFragment infoFlowFragment;


    InfoFlowItemClickListener(InfoFlowListFragment infoFlowFragment) {
        this.infoFlowFragment = infoFlowFragment;
    }

    @Override
    public void onClick(View view) {
        InfoFlowList.InfoFlowEntity entity = (InfoFlowList.InfoFlowEntity) infoFlowFragment.adapter.getItem((Integer) view.getTag());
        // a failed send is retried on click
        if (entity.examine_state == 4) {
            // The state is reset and the adapter notified first, so the row stops showing as
            // failed as soon as it is tapped.
            entity.examine_state = 0;
            infoFlowFragment.adapter.notifyDataSetChanged();
            InfoFlowCacheManager.getInstance().deleteSendFailEntity(entity);
            InfoFlowApi.sendInfoFlow(entity);
            InfoFlowCacheManager.getInstance().removeSendFailId(entity.getId());
            // The list is reread from the cache after this id is removed, so updateLikeHeader
            // works from the reduced set.
            infoFlowFragment.sendFailedIds = InfoFlowCacheManager.getInstance().listSendFailIds();
            infoFlowFragment.updateLikeHeader();
        } else {
            Intent intent = new Intent(infoFlowFragment.getActivity(), InfoFlowDetailInfoActivity.class);
            intent.putExtra("EXTRA_INFO_FLOW_ENTITY", entity);
            infoFlowFragment.getActivity().startActivityForResult(intent, 0x101);
            if (infoFlowFragment.listType == 1) {
                InfoFlowUtil.reportInfoFlowEvent(infoFlowFragment.getActivity(), 120005, entity);
            } else if (infoFlowFragment.listType == 3) {
                InfoFlowUtil.reportInfoFlowEvent(infoFlowFragment.getActivity(), 120010, entity);
            }
        }
    }
}
