/*
 * Toggles the checked state of a tapped search result, copies that state onto every entry with the
 * same id in the activity's full group list, and then redraws the list.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.camcard.entity.GroupData;

class ChooseSearchGroupItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseSearchGroupActivity activity;

    ChooseSearchGroupItemClickListener(ChooseSearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at positions beyond the matched list are ignored.
        if (position < this.activity.matchedGroups.size()) {
            GroupData group = this.activity.matchedGroups.get(position);
            group.setChecked(!group.isChecked());
            // keep the full group list in sync with the toggled search result
            for (int index = 0; index < this.activity.allGroups.size(); index++) {
                // Entries are matched by id, not by object, so the full list follows the toggle
                // even when it holds separate objects for the same group.
                if (this.activity.allGroups.get(index).getId() == group.getId()) {
                    this.activity.allGroups.get(index).setChecked(group.isChecked());
                }
            }
            this.activity.groupAdapter.notifyDataSetChanged();
        }
    }
}
