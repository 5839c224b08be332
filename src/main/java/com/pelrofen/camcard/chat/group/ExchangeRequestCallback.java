/*
 * Handles the outcome of a card-exchange request for one group member. On success it records the
 * member's exchange status and vcf id in the fragment's shared state, then redraws the list. On
 * failure it shows a toast, unless the request was cancelled.
 */
package com.pelrofen.camcard.chat.group;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.RequestExchangeFragmentDialog;
import com.pelrofen.log.LogAgent2;

class ExchangeRequestCallback implements RequestExchangeFragmentDialog.OnRequestListener {
    final GroupMemberListFragment fragment;
    final GroupMemberListFragment.GroupMemberInfo memberInfo;

    ExchangeRequestCallback(GroupMemberListFragment fragment, GroupMemberListFragment.GroupMemberInfo info) {
        this.fragment = fragment;
        this.memberInfo = info;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestSuccess(String displayName, String name, String card,
                     String cardType) {
        // Members with an empty or null uid get no status entry, but their vcf id is still added.
        if (!TextUtils.isEmpty(memberInfo.uid)) {
            GroupMemberListFragment.updateExchangeStatus(GroupMemberListFragment.exchangeStatusList,
                    memberInfo.uid, 1);
        }
        fragment.requestedVcfIds.add(memberInfo.vcf_id);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestEnd() {
    }

    @Override
    public void onRequestFailed(int code, Object data, boolean cancalled) {
        // A cancelled request gets no toast.
        if (cancalled) {
            return;
        }
        // Once the fragment is detached, there is no activity to show a toast in.
        if (fragment.getActivity() != null) {
            if (113 == code) {
                LogAgent2.logAction(100625);
                Toast.makeText(fragment.getActivity(), R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragment.getActivity(), R.string.c_im_exchange_requesedc_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
