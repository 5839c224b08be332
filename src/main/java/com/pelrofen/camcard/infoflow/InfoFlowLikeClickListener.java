/*
 * Handles a tap on an entry whose position tag selects the action. Position 1 opens the new-likes
 * list. Any other position reopens the first failed send, when one exists, in the detail screen.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowLikeClickListener implements View.OnClickListener {
    final InfoFlowListFragment fragment;

    InfoFlowLikeClickListener(InfoFlowListFragment infoFlowListFragment) {
        this.fragment = infoFlowListFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (position == 1) {
            Intent intent = new Intent(this.fragment.getActivity(), NewLikeListActivity.class);
            this.fragment.startActivity(intent);
        } else if (this.fragment.sendFailedIds != null && this.fragment.sendFailedIds.size() > 0) {
            InfoFlowList.InfoFlowEntity infoFlowEntity = InfoFlowCacheManager.getInstance().loadSendFailEntity(this.fragment.sendFailedIds.get(0));
            Intent data = new Intent(this.fragment.getActivity(), InfoFlowDetailInfoActivity.class);
            data.putExtra("EXTRA_INFO_FLOW_ENTITY", infoFlowEntity);
            // Request code 257 returns the result to the host activity. Events 120005 or 120010
            // follow for list types 1 and 3.
            this.fragment.getActivity().startActivityForResult(data, 257);
            if (this.fragment.listType == 1) {
                InfoFlowUtil.reportInfoFlowEvent(this.fragment.getActivity(), 120005, infoFlowEntity);
            } else if (this.fragment.listType == 3) {
                InfoFlowUtil.reportInfoFlowEvent(this.fragment.getActivity(), 120010, infoFlowEntity);
            }
        }
    }
}
