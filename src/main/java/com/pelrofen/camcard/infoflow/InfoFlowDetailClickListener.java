/*
 * Opens the detail screen for the info-flow entry whose adapter position is stored under the
 * infoflow_position_tag key. It uses request code 0x101 on the hosting activity, so that
 * activity's onActivityResult receives the result. After the launch it reports a click event
 * chosen by the fragment's listType. A type-3 list whose subtype equals
 * OtherInfoflowListActivity.fromType reports a second event.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowDetailClickListener implements View.OnClickListener {
    final InfoFlowListFragment infoFlowFragment;

    InfoFlowDetailClickListener(InfoFlowListFragment infoFlowFragment) {
        this.infoFlowFragment = infoFlowFragment;
    }

    @Override
    public void onClick(View view) {
        // The keyed tag must hold an Integer, because a missing tag fails when it is unboxed for
        // getItem.
        Integer position = (Integer) view.getTag(R.id.infoflow_position_tag);
        InfoFlowList.InfoFlowEntity entity = (InfoFlowList.InfoFlowEntity) infoFlowFragment.adapter.getItem(position);
        Intent intent = new Intent(infoFlowFragment.getActivity(), InfoFlowDetailInfoActivity.class);
        intent.putExtra("EXTRA_INFO_FLOW_ENTITY", entity);
        infoFlowFragment.getActivity().startActivityForResult(intent, 0x101);
        // List types other than 1, 3 and 4 report nothing after the detail screen opens.
        if (infoFlowFragment.listType == 1) {
            InfoFlowUtil.reportInfoFlowEvent(infoFlowFragment.getActivity(), 120005, entity);
        } else if (infoFlowFragment.listType == 3) {
            InfoFlowUtil.reportInfoFlowEvent(infoFlowFragment.getActivity(), 120010, entity);
            if (infoFlowFragment.listSubType == OtherInfoflowListActivity.fromType) {
                InfoFlowUtil.reportInfoFlowEvent(infoFlowFragment.getActivity(), 110096, entity);
            }
        } else if (infoFlowFragment.listType == 4) {
            InfoFlowUtil.reportInfoFlowEvent(infoFlowFragment.getActivity(), 110091, entity);
        }
    }
}
