/*
 * Handles a tap on a merge row. In the collapsed view it expands the tapped group: it saves the
 * list scroll state, replaces the displayed items with that group's cards, hides the header,
 * description, bottom bar and expand item, and retitles the screen. In the expanded view it opens
 * the card detail screen for a result, telling it whether deleting is allowed.
 */
package com.pelrofen.camcard.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.log.LogAgent2;

import java.util.Collection;
import java.util.List;

class MergeItemClickListener implements View.OnClickListener {
	final MergeContactActivity mActivity;

	MergeItemClickListener(MergeContactActivity param) {
		mActivity = param;
	}

	public void onClick(View param) {
		MergeContactActivity.MergeCandidate candidate = (MergeContactActivity.MergeCandidate) param
				.getTag(R.id.tag_key_object);
		// The tapped candidate becomes both the context item and the current group before either
		// branch runs.
		mActivity.contextItem = candidate;
		mActivity.currentGroupPos = candidate.position;
		mActivity.setupTrialBanner((Integer) param.getTag(R.id.tag_key_pos));
		if (mActivity.isCollapsed) {
			LogAgent2.logEvent(101055);
			// Both the first visible position and the saved list state are stored before the items
			// are swapped out.
			mActivity.mergeCount = mActivity.listView.getFirstVisiblePosition();
			mActivity.listState = mActivity.listView.onSaveInstanceState();
			mActivity.displayedItems.clear();
			mActivity.displayedItems
					.addAll((Collection) mActivity.normalGroups
							.get(mActivity.currentGroupPos));
			mActivity.listAdapter.notifyDataSetChanged();
			mActivity.isShowingSingleGroup = true;
			mActivity.isCollapsed = false;
			mActivity.expandMenuItem.setVisible(false);
			mActivity.bottomLayout.setVisibility(View.GONE);
			// A candidate without a key gets the no-name title; otherwise the key fills the
			// title's placeholder.
			if (TextUtils.isEmpty(candidate.key)) {
				mActivity
						.setTitle(mActivity
								.getString(R.string.cc_base_10_someone_duplicate_cards_no_name));
			} else {
				mActivity
						.setTitle(mActivity
								.getString(R.string.cc_base_10_someone_duplicate_cards,
										new Object[] { candidate.key }));
			}
			mActivity.headerView.setVisibility(View.GONE);
			mActivity.topDescLayout.setVisibility(View.GONE);
		} else {
			LogAgent2.logEvent(101030);
			Intent intent = new Intent(mActivity, CardViewFragment.Activity.class);
			intent.putExtra("contact_id", candidate.groupIndex);
			intent.putExtra("EXTRA_ECARD_VIEW_SYNC_ID",
					CardUpdateHelper.getSyncId(mActivity,
							candidate.groupIndex));
			boolean canDelete = false;
			// Deleting is allowed only for groups larger than two, checked in the list for the
			// current mode. A group of 3 allows it, and a group of 2 does not.
			if (mActivity.isPartSameMode ? ((List) mActivity.partSameGroups
					.get(candidate.position)).size() > 2 : (((List) mActivity.normalGroups.get(candidate.position)).size() > 2)) {
				canDelete = true;
			}
			intent.putExtra("INTENT_FROM_CONTACT_MERGE_CAN_DELETE", canDelete);
			mActivity.startActivityForResult(intent,
					MergeContactActivity.REQUEST_CODE_EDIT_GROUP);

		}
	}
}
