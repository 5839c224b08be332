/*
 * Handles a tap on a view inside a feed item, taking the adapter position from the view's Integer
 * tag. Company posts (user type 1) that have company info call onLinkAction on the hosting
 * activity with the view id, company name, company id and "info", provided the activity implements
 * InfoFlowActionListener. Other posts with contact info record the clicked position on the
 * fragment and open that user's card, and all remaining posts do nothing.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

import com.pelrofen.tianshu.infoflow.CompanyInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowItemClickListener3 implements View.OnClickListener {

    final InfoFlowListFragment.InfoFlowAdapter itemHolder;

    InfoFlowItemClickListener3(InfoFlowListFragment.InfoFlowAdapter adapter) {
        this.itemHolder = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        InfoFlowList.InfoFlowEntity item = (InfoFlowList.InfoFlowEntity) this.itemHolder.fragment.adapter.getItem(position);
        if (item.getUserType() == 1) {
            CompanyInfo companyInfo = item.getCompanyInfo();
            if (companyInfo != null && this.itemHolder.fragment.getActivity() != null &&
                    this.itemHolder.fragment.getActivity() instanceof InfoFlowListFragment.InfoFlowActionListener) {
                InfoFlowListFragment.InfoFlowActionListener listener =
                        (InfoFlowListFragment.InfoFlowActionListener) this.itemHolder.fragment.getActivity();
                listener.onLinkAction(view.getId(), companyInfo.company_name, companyInfo.company_id, "info");
            }
        } else if (item.getUserInfo() != null) {
            this.itemHolder.fragment.clickedPosition = (Integer) view.getTag();
            this.itemHolder.openUserCard(item.getUserInfo());
        }

    }
}
