/*
 * On a tap, opens the card-update history when the entity is a card update with a non-empty user
 * id, and otherwise opens the entity's link URL. In both cases it then reports event 120025.
 */
package com.pelrofen.camcard.infoflow;


import com.pelrofen.camcard.chat.image.ChatHelper;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;

class UpdateHistoryClickListener implements View.OnClickListener {

    final InfoFlowDetailInfoActivity activity;

    UpdateHistoryClickListener(InfoFlowDetailInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.entity.content.isCardUpdate() && !TextUtils.isEmpty(activity.entity.getUserId())) {

            // The history intent asks the target to show the card view when there is no history.
            // It passes the user id, and the personal name only when user info is present.
            Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(activity, Const.Enum_Jump_Intent.NEW_CARD_UPDATE_HISTORY);
            intent.putExtra("EXTRA_SHOW_CARDVIEW_IF_NO_HISTORY", true);
            intent.putExtra("EXTRA_USER_ID", activity.entity.getUserId());
            ContactInfo userInfo = activity.entity.getUserInfo();
            if (userInfo != null) {
                intent.putExtra("EXTRA_PERSONAL_NAME", userInfo.getName());
            }
            activity.startActivity(intent);
        } else {
            // url
            ChatHelper.openUrl(activity, activity.entity.content.link.url);
        }

        InfoFlowUtil.reportInfoFlowEvent(activity, 120025, activity.entity);
    }
}
