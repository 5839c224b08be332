/*
 * Opens the users related to an entry. When offline it only shows a toast. Otherwise it reads user
 * ids from a tag keyed by the view's own id, then opens RelevantCardsActivity for several ids or
 * the activity's contact view for one. Finally it reports event 120028 with the entity stored as
 * the view's plain tag.
 */
package com.pelrofen.camcard.infoflow;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class ReferenceCardsClickListener implements View.OnClickListener{

    final InfoFlowDetailInfoActivity activity;

    ReferenceCardsClickListener(InfoFlowDetailInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ChatMediaUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.c_global_toast_network_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Relevant cards
        String[] userIds = (String[]) v.getTag(v.getId());
        // A null or empty id array ends the tap silently, with no event reported.
        if (userIds == null || userIds.length == 0) {
            return;
        }
        InfoFlowList.InfoFlowEntity infoFlow = (InfoFlowList.InfoFlowEntity)v.getTag();

        if (userIds.length > 1) {
            Intent cardsIntent = new Intent(activity, RelevantCardsActivity.class);
            cardsIntent.putExtra("reference_cards", userIds);
            activity.startActivity(cardsIntent);
        } else {
            // once is not list
            ContactInfo contactInfo = new ContactInfo(null);
            contactInfo.setUserId(userIds[0]);
            // The single contact's name comes from the activity's entity, not from the entity
            // tagged on the view.
            contactInfo.setName(activity.entity.getRelatedUserName());
            activity.showContactInfo(contactInfo);
        }
        InfoFlowUtil.reportInfoFlowEvent(activity, 120028, infoFlow);
    }
}
