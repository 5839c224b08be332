/*
 * Handles a tap on an item view. It looks up the entity from the position tag and reports event
 * 120003 for list type 1 or 120008 for list type 3. It then passes the view id and entity to the
 * host activity.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowItemClickListener2 implements View.OnClickListener {
    final InfoFlowListFragment fragment;

    InfoFlowItemClickListener2(InfoFlowListFragment infoFlowListFragment) {
        this.fragment = infoFlowListFragment;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        InfoFlowList.InfoFlowEntity infoFlowEntity = (InfoFlowList.InfoFlowEntity) this.fragment.adapter.getItem(position);
        if (this.fragment.listType == 1) {
            InfoFlowUtil.reportInfoFlowEvent(this.fragment.getActivity(), 120003, infoFlowEntity);
        } else if (this.fragment.listType == 3) {
            InfoFlowUtil.reportInfoFlowEvent(this.fragment.getActivity(), 120008, infoFlowEntity);
        }
        // Only a host implementing InfoFlowActionListener receives the action; otherwise the tap
        // ends after the report.
        if (this.fragment.getActivity() != null && (this.fragment.getActivity() instanceof InfoFlowListFragment.InfoFlowActionListener)) {
            ((InfoFlowListFragment.InfoFlowActionListener) this.fragment.getActivity()).onEntityAction(v.getId(), infoFlowEntity);
        }
    }
}
