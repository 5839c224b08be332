/*
 * Receives the type picked in the info type dialog and stores it on the activity. It then logs the
 * type id with its display name and uses that name as the screen title.
 */
package com.pelrofen.camcard.infoflow;

import android.text.TextUtils;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.view.InfoTypeDialogFragment;

import app.util.AppUtils;

class CreatedInfoFlowTypeListener implements InfoTypeDialogFragment.OnInfoTypeSelectedListener {
    final CreatedInfoFlowActivity activity;

    CreatedInfoFlowTypeListener(CreatedInfoFlowActivity createdInfoFlowActivity) {
        this.activity = createdInfoFlowActivity;
    }

    @Override // com.pelrofen.camcard.infoflow.view.InfoTypeDialogFragment.OnInfoTypeSelectedListener
    public void onItemSelected(int type) {
        // The type is stored before the name lookup, so the activity keeps the new type even when
        // no name is found.
        this.activity.infoFlowType = type;
        String typeName = InfoFlowUtil.getInfoTypeName(this.activity, this.activity.infoFlowType);
        ChatMediaUtils.logInfo("CreatedInfoFlowActivity", AppUtils.newBuilderOf("Created InfoFlow TypeId= ").append(this.activity.infoFlowType).append(" TypeName: ").append(typeName).toString());
        // A null or empty name leaves the previous title in place.
        if (!TextUtils.isEmpty(typeName)) {
            this.activity.setTitle(typeName);
        }
    }
}
