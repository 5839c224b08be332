/*
 * Runs when the ignore dialog is confirmed. It marks the current group as handled and removes its
 * members from the mode's item list and from the card cache. It records their indices,
 * comma-joined, in notCheckIds and updates the merge button count or the title. It then rebuilds
 * displayedItems for the current view, leaving single-group view for the collapsed list if it was
 * open. Last, it posts a scroll back to the saved row.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;

class MergeConfirmListener implements DialogInterface.OnClickListener {

    final IgnoreClickListener owner;

    MergeConfirmListener(IgnoreClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.adapter.activity.isPartSameMode) {
            // ViewDetailClickListener counts the entries here that are above a group's position to
            // leave ignored groups out of its remaining count.
            owner.adapter.activity.mergedGroupsPartSame.add(owner.adapter.activity.currentGroupPos);
        } else {
            owner.adapter.activity.mergedGroupsNormal.add(owner.adapter.activity.currentGroupPos);
        }
        owner.adapter.activity.totalGroupCount --;
        if (!owner.adapter.activity.isShowingSingleGroup) {
            // The first visible row is saved so ScrollToSelectionTask can restore it; in
            // single-group view the value saved earlier is kept.
            owner.adapter.activity.mergeCount = owner.adapter.activity.listView.getFirstVisiblePosition();
        }

        if (owner.adapter.activity.isShowingSingleGroup) {
            LogAgent2.showLog(101058);
        } else if (owner.adapter.activity.isPartSameMode) {
            LogAgent2.showLog(101025);
        } else {
            LogAgent2.showLog(101054);
        }

        StringBuilder builder = new StringBuilder();
        // Walks the raw copy of the group; for example, members with groupIndex 4 and 9 build
        // "4,9," and each is removed from the item list and the card cache.
        for (MergeContactActivity.MergeCandidate mc : owner.adapter.activity.isPartSameMode ?
                owner.adapter.activity.partSameGroupsRaw.get(owner.adapter.activity.currentGroupPos)
                : owner.adapter.activity.normalGroupsRaw.get(owner.adapter.activity.currentGroupPos)) {
            builder.append("" + mc.groupIndex + ",");
            if (owner.adapter.activity.isPartSameMode) {
                owner.adapter.activity.partSameItems.remove(mc);
            } else {
                owner.adapter.activity.normalItems.remove(mc);
            }
            owner.adapter.activity.cardBinder.removeCachedEntry(mc);
        }
        if (!owner.adapter.activity.isPartSameMode) {
            // Element 0 of the raw group is the member the collapsed list shows, so it leaves
            // normalFirstItems and the merge button shows the smaller count.
            MergeContactActivity.MergeCandidate cfm = owner.adapter.activity.normalGroupsRaw.get(
                    owner.adapter.activity.currentGroupPos).get(0);
            if (owner.adapter.activity.normalFirstItems.contains(cfm)) {
                owner.adapter.activity.normalFirstItems.remove(cfm);
            }
            owner.adapter.activity.mergeButton.setText(owner.adapter.activity.getString(
                    R.string.cc_base_10_merge_at_once,
                    owner.adapter.activity.normalFirstItems.size()));
        } else {
            owner.adapter.activity.partSameGroupCount --;
            // The title carries the count of part-same groups still left, or the plain label once
            // it reaches zero.
            if (owner.adapter.activity.partSameGroupCount == 0) {
                owner.adapter.activity.setTitle(R.string.cc_base_10_contact_merge_label);
            } else {
                owner.adapter.activity.setTitle(owner.adapter.activity.getString(
                        R.string.cc_base_10_contact_merge_label_part_same, owner.adapter.activity.partSameGroupCount));
            }
        }
        (owner.adapter.activity.isPartSameMode ? owner.adapter.activity.partSameGroups
                : owner.adapter.activity.normalGroups)
                .get(owner.adapter.activity.currentGroupPos).clear();
        // Cuts the trailing comma, so "4,9," is stored as "4,9"; if the group had no members the
        // builder is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
        owner.adapter.activity.notCheckIds.add(builder.substring(0, builder.length() - 1));

        owner.adapter.activity.displayedItems.clear();

        // Leaving single-group view restores collapsed mode, the title, the header, the
        // description and the bottom bar.
        if (owner.adapter.activity.isShowingSingleGroup) {
            owner.adapter.activity.isShowingSingleGroup = false;
            owner.adapter.activity.isCollapsed = true;
            owner.adapter.activity.bottomLayout.setVisibility(View.VISIBLE);

            owner.adapter.activity.setTitle(R.string.cc_base_10_contact_merge_label);
            owner.adapter.activity.headerView.setVisibility(View.VISIBLE);
            owner.adapter.activity.topDescLayout.setVisibility(View.VISIBLE);
        }

        // The collapsed view shows one first item per normal group; otherwise the full item list
        // of the current mode is shown.
        if (owner.adapter.activity.isCollapsed) {
            owner.adapter.activity.displayedItems.addAll(owner.adapter.activity.normalFirstItems);
        } else {
            owner.adapter.activity.displayedItems.addAll(owner.adapter.activity.isPartSameMode ?
                    owner.adapter.activity.partSameItems : owner.adapter.activity.normalItems);
        }
        if (!owner.adapter.activity.isPartSameMode) {
            owner.adapter.activity.expandMenuItem.setVisible(true);
        }
        owner.adapter.activity.checkEmptyState();
        owner.adapter.activity.listAdapter.notifyDataSetChanged();
        owner.adapter.activity.listState = null;
        // Posting delays the scroll until after the data change is handled on the UI thread; an
        // empty list skips it.
        if (owner.adapter.activity.displayedItems.size() != 0) {
            owner.adapter.activity.listView.post(new ScrollToSelectionTask(this));
        }
    }
}
