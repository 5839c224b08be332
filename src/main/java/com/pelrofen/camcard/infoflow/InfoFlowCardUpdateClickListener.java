/*
 * Handles a tap on an info flow item's link area. A card-update item with a user id opens that
 * user's card update history through the jump intent from ChatCallbackHolder; every other item
 * opens its link URL. After navigating it reports a click event whose id depends on the fragment's
 * listType.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowCardUpdateClickListener implements View.OnClickListener {
    final InfoFlowList.InfoFlowEntity entity;
    final InfoFlowListFragment.InfoFlowAdapter owner;

    InfoFlowCardUpdateClickListener(InfoFlowListFragment.InfoFlowAdapter infoFlowAdapter, InfoFlowList.InfoFlowEntity infoFlowEntity) {
        this.owner = infoFlowAdapter;
        this.entity = infoFlowEntity;
    }

    @Override
    public void onClick(View v) {
        // The link is used when the item is not a card update or has no user id, because the
        // history branch needs a user id to pass on.
        if (!this.entity.content.isCardUpdate() || TextUtils.isEmpty(this.entity.getUserId())) {
            ChatHelper.openUrl(this.owner.fragment.getActivity(), this.entity.content.link.url);
        } else {
            Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(this.owner.fragment.getActivity(), Const.Enum_Jump_Intent.NEW_CARD_UPDATE_HISTORY);
            intent.putExtra("EXTRA_SHOW_CARDVIEW_IF_NO_HISTORY", true);
            intent.putExtra("EXTRA_USER_ID", this.entity.getUserId());
            ContactInfo contactInfo = this.entity.getUserInfo();
            // The name extra is added only when the entity carries user info; otherwise only the
            // user id is sent.
            if (contactInfo != null) {
                intent.putExtra("EXTRA_PERSONAL_NAME", contactInfo.getName());
            }
            this.owner.fragment.startActivity(intent);
        }
        // List types 2 and 3 share event 120023, type 1 reports 120019 and type 4 reports 110091.
        // Any other list type reports nothing.
        if (this.owner.fragment.listType == 2 || this.owner.fragment.listType == 3) {
            InfoFlowUtil.reportInfoFlowEvent(this.owner.fragment.getActivity(), 120023, this.entity);
            // List type 3 also reports 110096 when listSubType equals
            // OtherInfoflowListActivity.fromType, so such a click sends two events.
            if (this.owner.fragment.listType == 3 && this.owner.fragment.listSubType == OtherInfoflowListActivity.fromType) {
                InfoFlowUtil.reportInfoFlowEvent(this.owner.fragment.getActivity(), 110096, this.entity);
            }
        } else if (this.owner.fragment.listType == 1) {
            InfoFlowUtil.reportInfoFlowEvent(this.owner.fragment.getActivity(), 120019, this.entity);
        } else if (this.owner.fragment.listType == 4) {
            InfoFlowUtil.reportInfoFlowEvent(this.owner.fragment.getActivity(), 110091, this.entity);
        }
    }
}
