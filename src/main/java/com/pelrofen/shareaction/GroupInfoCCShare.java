/*
 * Shares a group link inside the app's chat. share() turns the group's name, avatar, introduction
 * and link info into a SharedLinkMsg, serializes it to JSON and opens RecentChatList.Activity with
 * it and a send flag. The link info and group data are given at construction and are not changed
 * afterward.
 */
package com.pelrofen.shareaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.RecentChatList;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.SharedLinkMsg;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.imhttp.group.GroupSharedLinkInfo;

import java.io.Serializable;

import org.json.JSONException;

public class GroupInfoCCShare extends ShareAction implements Serializable {

    public GroupSharedLinkInfo mGroupSharedLinkInfo;
    GroupInfo.GroupInfoData groupInfo;
   
    public GroupInfoCCShare(String name, Drawable icon, GroupSharedLinkInfo groupSharedLinkInfo, GroupInfo.GroupInfoData groupInfo) {

        super(name, icon);
        this.mGroupSharedLinkInfo = groupSharedLinkInfo;
        this.groupInfo = groupInfo;
    }

  
    @Override
    public Intent share(Context context, SharedData sharedData) {
        try{
            Intent intent = new Intent(context, RecentChatList.Activity.class);
            // Falls back to a resource string when the introduction is null or empty.
            String shareText = groupInfo.introduce;
            if (TextUtils.isEmpty(shareText)) {
                shareText = context.getString(R.string.cc_630_group_share_link_no_desc);
            }
            // The avatar address is the fixed prefix with the group id appended; for example, gid
            // "123" gives the prefix followed by "123".
            String imageurl = Const.GROUP_AVATAR_URL + groupInfo.gid;
            String title = groupInfo.gname;
            SharedLinkMsg msg = new SharedLinkMsg(title,
                    imageurl, shareText, mGroupSharedLinkInfo.data.url, mGroupSharedLinkInfo.data.expired,1);
            // The message travels as a JSON string extra. If toJSONObject throws JSONException,
            // the activity is not started and the error is only printed.
            intent.putExtra("EXTRA_MESSAGE_INFO", msg.toJSONObject().toString());
            intent.putExtra("EXTRA_IS_SEND", true);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Returns null on every path, because the chat list activity is started here directly.
        return null;
    }


}
