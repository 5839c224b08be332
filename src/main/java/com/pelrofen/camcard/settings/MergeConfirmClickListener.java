/*
 * Handles a dialog's confirm button by marking the current duplicate group as ignored in the merge
 * activity reached through parentListener.activityRef.activity, and then rebuilding what that
 * activity shows. It works in contact mode or card mode and picks the matching group, item and
 * shown-group collections at each step. It updates counts, the title or the merge button text, the
 * ignore helper and the ignored id list. After the list is refilled and the adapter is notified,
 * it posts a ScrollToPositionTask so the list returns to the position saved before the change.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;

/**
 * Holds only the parent listener; all state it reads and changes lives on the activity behind that
 * listener.
 */
class MergeConfirmClickListener implements DialogInterface.OnClickListener {

    /** The parent listener. */
    final IgnoreClickListener parentListener;

    /**
     * Instantiates a new merge confirm click listener.
     * 
     * @param listener the listener
     */
    MergeConfirmClickListener(final IgnoreClickListener listener) {
        super();
        parentListener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // currentGroupIndex selects the group throughout this method, and here it is recorded in
        // the ignored set that matches the current mode.
        if (parentListener.activityRef.activity.isContactMode) {
            parentListener.activityRef.activity.ignoredContactGroups
                    .add(parentListener.activityRef.activity.currentGroupIndex);
        } else {

            parentListener.activityRef.activity.ignoredCardGroups
                    .add(parentListener.activityRef.activity.currentGroupIndex);
        }

        parentListener.activityRef.activity.remainingGroupCount--;

        // The scroll position is saved only when a list of groups is on screen; in single-group
        // mode the previously saved value is kept for ScrollToPositionTask to restore.
        if (!parentListener.activityRef.activity.isSingleGroupMode) {
            parentListener.activityRef.activity.firstVisiblePosition = parentListener.activityRef.activity.listView
                    .getFirstVisiblePosition();
        }

        // One trace event is logged per confirm, and single-group mode is checked before the
        // contact or card mode.
        if (parentListener.activityRef.activity.isSingleGroupMode) {
            LogAgent2.trace(101058);
        } else if (parentListener.activityRef.activity.isContactMode) {
            LogAgent2.trace(101025);
        } else {
            LogAgent2.trace(101054);
        }

        // Each item of the current group has its id collected into a comma-separated string, is
        // removed from the flat item list for the mode, and is passed to the ignore helper; for
        // ids 12 and 34 the builder ends up holding "12,34,".
        StringBuilder cardCids = new StringBuilder();
        for (final MergeContactActivity.MergeItem item : parentListener.activityRef.activity.isContactMode ? parentListener.activityRef.activity.contactGroups
                .get(parentListener.activityRef.activity.currentGroupIndex) : parentListener.activityRef.activity.cardGroups
                .get(parentListener.activityRef.activity.currentGroupIndex)) {
            cardCids.append(item.id + ",");
            (parentListener.activityRef.activity.isContactMode ? parentListener.activityRef.activity.contactItems
                    : parentListener.activityRef.activity.cardItems).remove(item);
            parentListener.activityRef.activity.ignoreHelper.ignore(item);
        }

        // In card mode the group's first item leaves the selection and the merge button shows the
        // new selection size; in contact mode the same-contact group count drops instead and the
        // title shows it, falling back to the plain label at zero.
        if (!parentListener.activityRef.activity.isContactMode) {
            MergeContactActivity.MergeItem tempItem = parentListener.activityRef.activity.cardGroups
                    .get(parentListener.activityRef.activity.currentGroupIndex).get(0);
            if (parentListener.activityRef.activity.selectedItems.contains(tempItem)) {
                parentListener.activityRef.activity.selectedItems.remove(tempItem);
            }

            parentListener.activityRef.activity.mergeButton
                    .setText(parentListener.activityRef.activity.getString(
                            R.string.cc_base_10_merge_at_once,
                            parentListener.activityRef.activity.selectedItems.size()));
        } else {
            parentListener.activityRef.activity.sameContactGroupCount--;

            if (parentListener.activityRef.activity.sameContactGroupCount == 0) {
                parentListener.activityRef.activity
                        .setTitle(R.string.cc_base_10_contact_merge_label);
            } else {
                parentListener.activityRef.activity.setTitle(parentListener.activityRef.activity.getString(
                        R.string.cc_base_10_contact_merge_label_part_same,
                        parentListener.activityRef.activity.sameContactGroupCount));
            }
        }

        (parentListener.activityRef.activity.isContactMode ? parentListener.activityRef.activity.shownContactGroups
                : parentListener.activityRef.activity.shownCardGroups)
                .get(parentListener.activityRef.activity.currentGroupIndex).clear();
        // The trailing comma is cut, so "12,34," is stored as "12,34"; the group must hold at
        // least one item, or the end index would be -1. The shown group just above is cleared
        // rather than removed, so other groups keep their indexes.
        parentListener.activityRef.activity.ignoredIds.add(cardCids.substring(0,
                cardCids.length() - 1));

        // displayItems is emptied here and refilled below from either the selection or the full
        // item list for the mode.
        parentListener.activityRef.activity.displayItems.clear();

        // Leaving single-group view switches to merge list mode and shows the header, bottom bar
        // and divider again, so the next branch fills displayItems from selectedItems.
        if (parentListener.activityRef.activity.isSingleGroupMode) {

            parentListener.activityRef.activity.isSingleGroupMode = false;
            parentListener.activityRef.activity.isMergeListMode = true;

            parentListener.activityRef.activity.headerLayout.setVisibility(View.VISIBLE);
            parentListener.activityRef.activity
                    .setTitle(R.string.cc_base_10_contact_merge_label);

            parentListener.activityRef.activity.bottomLayout.setVisibility(View.VISIBLE);
            parentListener.activityRef.activity.bottomDivider.setVisibility(View.VISIBLE);
        }

        if (parentListener.activityRef.activity.isMergeListMode) {
            parentListener.activityRef.activity.displayItems
                    .addAll(parentListener.activityRef.activity.selectedItems);
        } else {
            parentListener.activityRef.activity.displayItems
                    .addAll(parentListener.activityRef.activity.isContactMode ? parentListener.activityRef.activity.contactItems
                            : parentListener.activityRef.activity.cardItems);
        }

        // Only card mode makes the merge menu item visible again; in contact mode it is left as it
        // was.
        if (!parentListener.activityRef.activity.isContactMode) {
            parentListener.activityRef.activity.mergeMenuItem.setVisible(true);
        }

        parentListener.activityRef.activity.refreshViews();

        // The adapter is notified after displayItems has been rebuilt, so the list redraws from
        // the new contents.
        parentListener.activityRef.activity.adapter.notifyDataSetChanged();

        parentListener.activityRef.activity.pendingGroup = null;

        // The scroll is posted to the list's message queue so it runs later on the UI thread,
        // after this data change; it is skipped when nothing is displayed.
        if (parentListener.activityRef.activity.displayItems.size() != 0) {
            parentListener.activityRef.activity.listView
                    .post(new ScrollToPositionTask(this));
        }
    }

}
