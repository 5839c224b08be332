/*
 * Switches the merge screen to part-same mode: it retitles with the group count, hides the bottom
 * bar, shows the header and description, and fills the list with partSameItems.
 */
package com.pelrofen.camcard.settings;

import android.text.Html;
import android.view.View;

import com.pelrofen.BCRLite.R;

class ShowPartSameClickListener implements View.OnClickListener {
    private final MergeContactActivity activity;

    ShowPartSameClickListener(MergeContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.isCollapsed = false;
        activity.isPartSameMode = true;
        activity.setTitle(activity.getString(R.string.cc_base_10_contact_merge_label_part_same,
                activity.partSameGroupCount));
        activity.bottomLayout.setVisibility(View.GONE);
        activity.headerView.setVisibility(View.VISIBLE);
        activity.topDescLayout.setVisibility(View.VISIBLE);
        activity.sameDescText.setText(Html.fromHtml(activity.getString(R.string.cc_base_10_part_same_desc)));
        // displayedItems is refilled in place rather than replaced, and notifyDataSetChanged then
        // redraws the list from the new contents.
        activity.displayedItems.clear();
        activity.displayedItems.addAll(activity.partSameItems);
        activity.listAdapter.notifyDataSetChanged();

    }
}
