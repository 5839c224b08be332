/*
 * Handles a tap on the related-cards area of the detail screen, and only shows a network-error
 * toast when offline. Online, it reads the user ids stored under the view's own id as tag key. Two
 * or more ids open RelevantCardsActivity with the whole array, while a single id opens that
 * contact's card, named with the entity's related user name. Event 120028 is then reported with
 * the entity from the view's default tag.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class RelatedCardClickListener implements View.OnClickListener {

    final InfoFlowDetailInfoActivity activity;

    RelatedCardClickListener(InfoFlowDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!ChatMediaUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
        } else {
            String[] userIds = (String[]) view.getTag(view.getId());
            // A null or empty id array opens nothing and reports no event.
            if (userIds != null && userIds.length != 0) {
                InfoFlowList.InfoFlowEntity entity = (InfoFlowList.InfoFlowEntity) view.getTag();
                if (userIds.length > 1) {
                    Intent intent = new Intent(this.activity, RelevantCardsActivity.class);
                    intent.putExtra("reference_cards", userIds);
                    this.activity.startActivity(intent);
                } else {
                    ContactInfo contactInfo = new ContactInfo(null);
                    contactInfo.setUserId(userIds[0]);
                    contactInfo.setName(this.activity.entity.getRelatedUserName());
                    this.activity.openContactCard(contactInfo);
                }

                InfoFlowUtil.reportInfoFlowEvent(this.activity, 120028, entity);
            }
        }

    }
}
