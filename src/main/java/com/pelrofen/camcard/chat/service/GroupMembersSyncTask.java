/*
 * Rebuilds a group's composite head image from the members stored for it. It reads the name,
 * vcf_id and uid columns for the group in _id order and wraps each row as a GMember. It asks
 * GroupHeadUtil to generate the icon file, drops that path from the avatar cache and notifies
 * observers of the session-with-message URI.
 */
package com.pelrofen.camcard.chat.service;

import android.content.ContentResolver;
import android.database.Cursor;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.imhttp.group.GMember;

import java.util.ArrayList;

final class GroupMembersSyncTask implements Runnable {
    final ContentResolver resolver;
    final String groupId;

    GroupMembersSyncTask(ContentResolver s, String id) {
        this.resolver = s;
        this.groupId = id;
    }

    @Override
    public void run() {
        Cursor cursor = resolver.query(CardContract.GroupMembers.CONTENT_URI,
                new String[]{"name", "vcf_id", "uid"},
                "gid=?", new String[]{groupId}, "_id ASC ");
        // A null cursor skips the rebuild, the cache eviction and the change notification.
        if (cursor != null) {
            ArrayList<GMember> members = new ArrayList<>();
            GMember member = null;
            while (cursor.moveToNext()) {
                // Indexes follow the projection: 2 is uid, 1 is vcf_id and 0 is name. The other
                // GMember arguments are 0 or null.
                member = new GMember(0, cursor.getString(2), null, null, cursor.getString(1), cursor.getString(0), null, null);
                members.add(member);
            }
            cursor.close();
            String iconFile = GroupHeadUtil.generateGroupHead(groupId, members);
            AvatarLoader.getInstance(null).removeFromCache(iconFile);
            resolver.notifyChange(CardContract.SessionWithMessage.CONTENT_URI, null);
        }
    }
}
