/*
 * Opens the merge detail screen for the tapped row's group. It saves the scroll position, logs an
 * event for the mode and sets the current group. It passes the group's member indices, sorted, and
 * the number of groups still left after this one. The result returns to the activity under the
 * merge-detail request code.
 */
package com.pelrofen.camcard.settings;

import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ViewDetailClickListener implements View.OnClickListener {
    final MergeContactActivity.MergeListAdapter adapter;
    final int position;

    ViewDetailClickListener(MergeContactActivity.MergeListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        if (!adapter.activity.isShowingSingleGroup) {
            adapter.activity.mergeCount = adapter.activity.listView.getFirstVisiblePosition();
        }

        if (adapter.activity.isShowingSingleGroup) {
            LogAgent2.showLog(101056);
        } else if (adapter.activity.isPartSameMode) {
            LogAgent2.showLog(101026);
        } else {
            LogAgent2.showLog(101052);
        }
        // The candidate's position is its group index, not the row index, and the ignore count
        // below compares against it.
        adapter.activity.currentGroupPos = ((MergeContactActivity.MergeCandidate) adapter.getItem(position)).position;

        // ignored groups after the current one do not count as remaining
        int count = 0;
        for (Integer idx : adapter.activity.isPartSameMode ? adapter.activity.mergedGroupsPartSame : adapter.activity.mergedGroupsNormal) {
            if (idx.intValue() > adapter.activity.currentGroupPos) {
                count++;
            }
        }
        Intent intent = new Intent(adapter.activity, MergerContactDetailActivity.class);
        List<MergeContactActivity.MergeCandidate> sublst = new ArrayList<MergeContactActivity.MergeCandidate>();
        // The group is copied before sorting by the candidates' natural order, so the activity's
        // own group list keeps its order.
        sublst.addAll((adapter.activity.isPartSameMode ?
                adapter.activity.partSameGroups : adapter.activity.normalGroups).get(
                adapter.activity.currentGroupPos));
        Collections.sort(sublst);
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (MergeContactActivity.MergeCandidate mc : sublst) {
            // groupIndex is cast to int, as the integer list extra needs.
            list.add((int) mc.groupIndex);
        }
        intent.putIntegerArrayListExtra("EXTAR_DUPLICATE_IDS", list);
        // Remaining groups are those after the current one, less the ignored ones after it; for
        // example, 10 groups, current 3 and two ignored past 3 give 10 - 3 - 1 - 2 = 4.
        intent.putExtra("EXTRA_REMAIN_MERGE_GROUP",
                (adapter.activity.isPartSameMode ?
                        adapter.activity.partSameGroups : adapter.activity.normalGroups).size() -
                        adapter.activity.currentGroupPos - 1 - count);
        adapter.activity.startActivityForResult(intent, MergeContactActivity.REQUEST_CODE_MERGE_DETAIL);
        adapter.activity.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
    }
}
