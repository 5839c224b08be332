/*
 * Handles the result of an exchange request to one peer shown in the member list.
 */
package com.pelrofen.camcard.chat.group;

import com.pelrofen.camcard.chat.image.CardExchangeTask;

class GroupMemberRemoveCallback implements CardExchangeTask.IntCallback {

	final GroupMemberListFragment fragment;

	final String peerId;

	GroupMemberRemoveCallback(GroupMemberListFragment fragment, String peerId) {
		this.fragment = fragment;
		this.peerId = peerId;
	}

	@Override
	public void onResult(int errCode) {
		// On errCode 0 the peer's cached status becomes 3 and the adapter redraws; any other code
		// reloads the list, but only while the fragment is still attached.
		if (errCode == 0) {

			GroupMemberListFragment.updateStatus(
					GroupMemberListFragment.exchangeStatuses, peerId,
					3);
			fragment.adapter.notifyDataSetChanged();
		} else {
			if (fragment.getActivity() != null)
				fragment.refreshList();
		}
	}
}
