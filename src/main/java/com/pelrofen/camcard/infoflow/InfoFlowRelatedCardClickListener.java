/*
 * Handles a tap on an item's related-card view in the same way as the company listener. It needs a
 * network connection and reads card ids and the entity from the view's tags. It shows every
 * related card when there are several, or opens the single user's card.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import app.util.AppUtils;

class InfoFlowRelatedCardClickListener implements View.OnClickListener {
    final InfoFlowListFragment.InfoFlowAdapter holder;

    InfoFlowRelatedCardClickListener(InfoFlowListFragment.InfoFlowAdapter infoFlowAdapter) {
        this.holder = infoFlowAdapter;
    }

    @Override
    public void onClick(View v) {
        if (!ChatMediaUtils.isNetworkAvailable(this.holder.getContext())) {
            AppUtils.showFragmentToast(this.holder.fragment, R.string.c_global_toast_network_error, 0);
            return;
        }
        // The ids sit in a keyed tag under the view id and the entity in the plain tag. Null or
        // empty ids make the tap do nothing.
        String[] ids = (String[]) v.getTag(v.getId());
        if (ids != null && ids.length != 0) {
            InfoFlowList.InfoFlowEntity infoFlowEntity = (InfoFlowList.InfoFlowEntity) v.getTag();
            if (ids.length > 1) {
                Intent intent = new Intent(this.holder.fragment.getActivity(), RelevantCardsActivity.class);
                // Several ids go to RelevantCardsActivity as the reference_cards extra.
                intent.putExtra("reference_cards", ids);
                this.holder.fragment.startActivity(intent);
            } else {
                ContactInfo contactInfo = ChatHelper.getContactInfo(this.holder.fragment.getActivity(), ids[0]);
                // When no contact info is found for the id, a minimal ContactInfo is built from
                // the id and the entity's related user name so the card can still be opened.
                if (contactInfo == null) {
                    contactInfo = new ContactInfo(null);
                    contactInfo.setUserId(ids[0]);
                    contactInfo.setName(infoFlowEntity.getRelatedUserName());
                }
                this.holder.openUserCard(contactInfo);
            }
            // Only list type 1 reports an event, 120022, and it does so after navigation.
            if (this.holder.fragment.listType == 1) {
                InfoFlowUtil.reportInfoFlowEvent(this.holder.fragment.getActivity(), 120022, infoFlowEntity);
            }
        }
    }
}
