/*
 * Handles a tap on an item's good button. It finds the entity by the position tag and reports an
 * event for list types 1 and 3. For the current user's own post with user type 0 it opens the
 * detail screen for a result; any other post goes to the host activity through
 * InfoFlowActionListener.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowGoodClickListener implements View.OnClickListener {
    final InfoFlowListFragment fragment;

    InfoFlowGoodClickListener(InfoFlowListFragment infoFlowListFragment) {
        this.fragment = infoFlowListFragment;
    }

    @Override
    public void onClick(View v) {
        View goodIcon = v.findViewById(R.id.tv_good);
        int position = (Integer) v.getTag();
        // The position is also tagged on the tv_good child, and that child is passed on to the
        // host activity with the action.
        goodIcon.setTag(position);
        InfoFlowList.InfoFlowEntity infoFlowEntity = (InfoFlowList.InfoFlowEntity) this.fragment.adapter.getItem(position);
        if (this.fragment.listType == 1) {
            InfoFlowUtil.reportInfoFlowEvent(this.fragment.getActivity(), 120002, infoFlowEntity);
        } else if (this.fragment.listType == 3) {
            InfoFlowUtil.reportInfoFlowEvent(this.fragment.getActivity(), 120007, infoFlowEntity);
        }
        boolean isAdmin = infoFlowEntity.getUserType() == 0;
        // The tap goes to the host activity unless the entity's uid equals the current user id and
        // its user type is 0. A host that does not implement the listener ignores the tap.
        if (!TextUtils.equals(ChatHelper.getUserId(), infoFlowEntity.uid) || !isAdmin) {
            if (this.fragment.getActivity() != null && (this.fragment.getActivity() instanceof InfoFlowListFragment.InfoFlowActionListener)) {
                ((InfoFlowListFragment.InfoFlowActionListener) this.fragment.getActivity()).onEntityViewAction(v.getId(), infoFlowEntity, goodIcon);
            }
        } else {
            Intent intent = new Intent(this.fragment.getActivity(), InfoFlowDetailInfoActivity.class);
            intent.putExtra("EXTRA_INFO_FLOW_ENTITY", infoFlowEntity);
            // Request code 257 delivers the detail screen's result to the host activity, not to
            // this fragment.
            this.fragment.getActivity().startActivityForResult(intent, 257);
        }
    }
}
