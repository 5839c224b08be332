/*
 * Handles a tap on an operation tab of the Me page: logs the click with the entry's id and, when
 * the entry has a non-empty url, opens it through the fragment's operationManager in the
 * fragment's activity.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.text.TextUtils;
import android.view.View;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.connection.BusinessInfo;

class MeOperationClickListener implements View.OnClickListener {
    final BusinessInfo.BusinessTypeInfo typeInfo;
    final MeProfileFragment fragment;

    MeOperationClickListener(MeProfileFragment fragment, BusinessInfo.BusinessTypeInfo btinfo) {
        this.fragment = fragment;
        this.typeInfo = btinfo;
    }

    @Override
    public void onClick(View view) {
        LogAgent.action("OS_Me", "click_operationtab", LogAgent.json().add("operationID", typeInfo.id).get());
        if (!TextUtils.isEmpty(typeInfo.url)) {
            fragment.operationManager.openUrl(fragment.getActivity(), typeInfo.url);
        }
    }
}
