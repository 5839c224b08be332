/*
 * Handles a tap on an item's user area. It finds the entity by the position tag and reports event
 * 120004 or 120009 for list types 1 and 3. It then resolves the user's contact info and passes it
 * with the entity to the host activity.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowUserClickListener implements View.OnClickListener {
    final InfoFlowListFragment fragment;

    InfoFlowUserClickListener(InfoFlowListFragment infoFlowListFragment) {
        this.fragment = infoFlowListFragment;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        InfoFlowList.InfoFlowEntity infoFlowEntity = (InfoFlowList.InfoFlowEntity) this.fragment.adapter.getItem(position);
        if (this.fragment.listType == 1) {
            InfoFlowUtil.reportInfoFlowEvent(this.fragment.getActivity(), 120004, infoFlowEntity);
        } else if (this.fragment.listType == 3) {
            InfoFlowUtil.reportInfoFlowEvent(this.fragment.getActivity(), 120009, infoFlowEntity);
        }
        // Contact info is tried in order: info on the entity, then a local lookup by user id, then
        // a new ContactInfo holding only the user id. The listener therefore never receives null.
        ContactInfo contactInfo = infoFlowEntity.getUserInfo();
        if (contactInfo == null) {
            contactInfo = InfoFlowUtil.getLocalContactInfo(v.getContext(), infoFlowEntity.getUserId());
        }
        if (contactInfo == null) {
            contactInfo = new ContactInfo(null);
            contactInfo.setUserId(infoFlowEntity.getUserId());
        }
        // A host that does not implement InfoFlowActionListener receives nothing.
        if (this.fragment.getActivity() != null && (this.fragment.getActivity() instanceof InfoFlowListFragment.InfoFlowActionListener)) {
            ((InfoFlowListFragment.InfoFlowActionListener) this.fragment.getActivity()).onEntityUserAction(v.getId(), infoFlowEntity, contactInfo);
        }
    }
}
