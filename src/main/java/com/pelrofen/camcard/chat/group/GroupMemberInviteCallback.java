/*
 * Receives the outcome of an exchange request sent to one group member. On success it marks the
 * member's uid as requested (status 1) in the shared exchangeStatuses table, adds the member's
 * vcf_id to the fragment's requested set and redraws the list. On a failure that is not direct, it
 * shows a toast whose text depends on the error code.
 */
package com.pelrofen.camcard.chat.group;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.log.LogAgent2;

import app.util.AppUtils;

class GroupMemberInviteCallback implements ExchangeRequestDialog.ExchangeRequestCallback {
	final GroupMemberListFragment fragment;
	final GroupMemberListFragment.GroupMemberInfo info;

	GroupMemberInviteCallback(GroupMemberListFragment f, GroupMemberListFragment.GroupMemberInfo i) {
		fragment = f;
		info = i;
	}

	@Override
	public void onExchangeStarted() {

	}

	@Override
	public void onExchangeSucceeded(String vcfId, String firstName,
			String lastName, String profile) {
		// Members without a uid are tracked only through requestedVcfIds.
		if (!TextUtils.isEmpty(info.uid)) {
			GroupMemberListFragment.updateStatus(GroupMemberListFragment.exchangeStatuses,
					info.uid, 1);
		}
		fragment.requestedVcfIds.add(info.vcf_id);
		fragment.adapter.notifyDataSetChanged();
	}

	@Override
	public void onExchangeFailed(int errorcode, Object extra, boolean isDirect) {
		if (isDirect) {
			return;
		}
        // No toast is shown once the fragment has no activity.
        if (fragment.getActivity() != null) {
            // Error code 113 gets its own logged event and message, and every other code gets the
            // generic failure text.
            if (113 == errorcode) {
            	LogAgent2.logEvent(100625);
                AppUtils.showFragmentToast(fragment, R.string.cc_633_block_tips, Toast.LENGTH_SHORT);
            } else {
                AppUtils.showFragmentToast(fragment, R.string.c_im_exchange_requesedc_failed, Toast.LENGTH_SHORT);
            }
        }
	}

	@Override
	public void onRequestDenied() {
		
	}

	@Override
	public void onCancel() {
		
	}

}
