/*
 * Makes sure a group exists locally: when ChatHelper finds no local record for groupId, saves the
 * group's info through CCIMPolicy with -1L, and otherwise does nothing. The work runs on whichever
 * thread calls run.
 */
package com.pelrofen.camcard.chat.group;

import com.pelrofen.camcard.chat.image.ChatHelper;

import android.content.Context;

import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.tianshu.base.BaseException;

public class UpdateGroupPolicyRunnable implements Runnable {

    private String groupId = null;
    private Context context = null;

    public UpdateGroupPolicyRunnable(Context context, String groupId) {
        this.groupId = groupId;
        this.context = context;
    }

    @Override
    public void run() {
        if (!ChatHelper.hasLocalGroup(context, groupId)) {
            try {
                CCIMPolicy.saveGroupInfo(context.getContentResolver(), groupId, -1L);
            } catch (BaseException e) {
                e.printStackTrace();
            }
        }
    }
}
