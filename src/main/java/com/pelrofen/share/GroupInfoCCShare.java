/*
 * Shares a group's link into a chat. share builds a SharedLinkMsg from the group data and link
 * info given to the constructor, serialises it to JSON and opens the recent-chat list in send mode
 * with it. getAppId is not overridden here.
 */
package com.pelrofen.share;

import com.pelrofen.camcard.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.RecentChatList;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.SharedLinkMsg;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.imhttp.group.GroupSharedLinkInfo;

import org.json.JSONException;

public class GroupInfoCCShare extends ShareAction {

    public GroupSharedLinkInfo mGroupSharedLinkInfo;

    GroupInfo.GroupInfoData mGroupInfoData;

    public GroupInfoCCShare(String label, Drawable icon, GroupSharedLinkInfo groupSharedLinkInfo, GroupInfo.GroupInfoData aGroupInfoData) {
        super(label, icon);
        mGroupSharedLinkInfo = groupSharedLinkInfo;
        mGroupInfoData = aGroupInfoData;
    }

    @Override
    public Intent share(Context context, SharedData sharedData) {


        try {
            Intent intent = new Intent(context, RecentChatList.Activity.class);

            GroupSharedLinkInfo.Data data1 = mGroupSharedLinkInfo.data;
            String intro = mGroupInfoData.introduce;
            // An empty or null introduction falls back to a localised no-description text, so the
            // message always carries an intro.
            if (TextUtils.isEmpty(intro)) {
                intro = context.getString(R.string.cc_630_group_share_link_no_desc);
            }
            // The group id is sent with the chat group prefix. The link's URL and expiry come from
            // the shared-link data.
            SharedLinkMsg infoFlowMsg = new SharedLinkMsg(mGroupInfoData.gname, Const.GROUP_ID_PREFIX + mGroupInfoData.gid
                    , intro, data1.url, data1.expired, 1);
            intent.putExtra("EXTRA_MESSAGE_INFO", infoFlowMsg.toJSONObject().toString());
            intent.putExtra("EXTRA_IS_SEND", true);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null; the share happens by starting the activity.
        return null;
    }
}
