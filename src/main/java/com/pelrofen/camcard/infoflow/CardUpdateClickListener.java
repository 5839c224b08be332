/*
 * Responds to a tap on the detail screen's update area, then reports event 120025 with the entity.
 * A post that is a card update and has a non-empty user id opens the card-update history screen,
 * whose intent comes from the chat callbacks. Every other post opens its content link URL through
 * ChatHelper.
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

class CardUpdateClickListener implements View.OnClickListener {

    final InfoFlowDetailInfoActivity activity;

    CardUpdateClickListener(InfoFlowDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.entity.content.isCardUpdate() && !TextUtils.isEmpty(this.activity.entity.getUserId())) {
            Intent intent = ChatCallbackHolder.getInstance().getCallbacks()
                    .getJumpIntent(this.activity, Const.Enum_Jump_Intent.NEW_CARD_UPDATE_HISTORY);
            intent.putExtra("EXTRA_SHOW_CARDVIEW_IF_NO_HISTORY", true);
            intent.putExtra("EXTRA_USER_ID", this.activity.entity.getUserId());
            ContactInfo userInfo = this.activity.entity.getUserInfo();
            // The personal-name extra is added only when the entity carries contact info, while
            // the user id is always set.
            if (userInfo != null) {
                intent.putExtra("EXTRA_PERSONAL_NAME", userInfo.getName());
            }

            this.activity.startActivity(intent);
        } else {
            InfoFlowDetailInfoActivity detailActivity = this.activity;
            ChatHelper.openUrl(detailActivity, detailActivity.entity.content.link.url);
        }

        // Reached on both branches, so the event is reported whether the history screen or the
        // link was opened.
        InfoFlowDetailInfoActivity detailActivity = this.activity;
        InfoFlowUtil.reportInfoFlowEvent(detailActivity, 120025, detailActivity.entity);
    }
}
