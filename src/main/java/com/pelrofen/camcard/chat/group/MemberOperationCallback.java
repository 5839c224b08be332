/*
 * Handles the result of an exchange task for one uid. A result of 0 sets that uid's status to 3
 * and redraws the list.
 */
package com.pelrofen.camcard.chat.group;

import com.pelrofen.camcard.chat.util.RequestExchangeTask;

class MemberOperationCallback implements RequestExchangeTask.ResultCallback {
    final GroupMemberListFragment fragment;
    final String uid;

    MemberOperationCallback(GroupMemberListFragment fragment, String uid) {
        this.fragment = fragment;
        this.uid = uid;
    }

    @Override
    public void onResult(int result) {
        if (result == 0) {
            GroupMemberListFragment.updateExchangeStatus(GroupMemberListFragment.exchangeStatusList, uid, 3);
            fragment.adapter.notifyDataSetChanged();
        } else {
            // Any non-zero result is reported only while the fragment is still attached.
            if (fragment.getActivity() != null) {
                fragment.onOperationFailed();
            }
        }

    }

}
