/*
 * When a post type is picked in the type dialog, logs the choice and starts
 * CreatedInfoFlowActivity for a result, with the type id as an extra. Request code 256 is the
 * value the log message calls REQUESTCODE_ADD_INFOFLOW, so the list's result handling must match
 * it.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.view.InfoTypeDialogFragment;

class MyInfoFlowTypeSelectListener implements InfoTypeDialogFragment.OnInfoTypeSelectedListener {

    final MyInfoFlowList list;

    MyInfoFlowTypeSelectListener(MyInfoFlowList list) {
        this.list = list;
    }

    @Override
    public void onItemSelected(int typeId) {
        StringBuilder message = new StringBuilder();
        message.append("Info Flow TypeId = ");
        message.append(typeId);
        message.append("  startActivityForResult : REQ=REQUESTCODE_ADD_INFOFLOW");
        ChatMediaUtils.logInfo("MyInfoFlowList", message.toString());
        Intent intent = new Intent(this.list, CreatedInfoFlowActivity.class);
        intent.putExtra("CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE", typeId);
        this.list.startActivityForResult(intent, 256);
    }
}
