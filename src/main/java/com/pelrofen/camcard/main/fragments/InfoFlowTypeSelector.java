/*
 * Receives the type picked in the info-type dialog, logs an event and the choice, and starts
 * CreatedInfoFlowActivity with that type as an extra.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.CreatedInfoFlowActivity;
import com.pelrofen.camcard.infoflow.view.InfoTypeDialogFragment;
import com.pelrofen.log.LogAgent2;

class InfoFlowTypeSelector implements InfoTypeDialogFragment.OnInfoTypeSelectedListener {
    final MessageCenterFragment fragment;

    InfoFlowTypeSelector(MessageCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(int type) {
        LogAgent2.onEvent(101264);
        ChatMediaUtils.logInfo("MessageCenterFragment", "Info Flow TypeId = " + type
                + "  startActivityForResult : REQ=REQUESTCODE_ADD_INFOFLOW");
        Intent intent = new Intent(fragment.getActivity(), CreatedInfoFlowActivity.class);
        intent.putExtra("CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE", type);
        // startActivityForResult is called on the activity, not on the fragment, so the result
        // comes back to the activity's onActivityResult with request code 256.
        fragment.getActivity().startActivityForResult(intent, 256);
    }
}
