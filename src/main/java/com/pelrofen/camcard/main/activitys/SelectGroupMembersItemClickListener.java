/*
 * Outside choice mode, a row tap returns the row id and the activity's selected ids to the caller
 * and finishes; in choice mode the tap does nothing here.
 */
package com.pelrofen.camcard.main.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SelectGroupMembersItemClickListener implements AdapterView.OnItemClickListener {
    final SelectGroupMembersActivity activity;

    SelectGroupMembersItemClickListener(SelectGroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!this.activity.choiceMode) {
            Intent resultIntent = new Intent();
            // The id is the adapter's row id for the tapped position, stored under the same key
            // the contact click uses.
            resultIntent.putExtra("EXTRA_ONSELECTCARD_IDS", id);
            resultIntent.putExtra("SelectGroupMembers.selectIds", this.activity.selectedIds);
            this.activity.setResult(Activity.RESULT_OK, resultIntent);
            this.activity.finish();
        }
    }
}
