/*
 * Builds the context menu for a merge row. The row's tagged candidate picks its group from the
 * part-same or normal group list. Only a group whose size is not 2, and only while the list is
 * expanded, gets the single "not join merge" entry, and that candidate becomes the activity's
 * contextItem.
 */
package com.pelrofen.camcard.settings;

import android.view.ContextMenu;
import android.view.View;

import com.pelrofen.BCRLite.R;

import java.util.List;

class MergeContextMenuListener implements View.OnCreateContextMenuListener {
	final MergeContactActivity mActivity;

	MergeContextMenuListener(MergeContactActivity param) {
		mActivity = param;
	}

	@Override
	public void onCreateContextMenu(ContextMenu param1, View param2,
			ContextMenu.ContextMenuInfo param3) {
		MergeContactActivity.MergeCandidate candidate = (MergeContactActivity.MergeCandidate) param2.getTag(R.id.tag_key_object);
		List<?> list = mActivity.isPartSameMode ? mActivity.partSameGroups
				: mActivity.normalGroups;
		if (((List<?>) list.get(candidate.position)).size() != 2) {
			if (!mActivity.isCollapsed) {
				mActivity.contextItem = candidate;
				param1.add(0, 0, 0, R.string.cc_base_10_not_join_merge);
				return;
			}
		}
	}

}
