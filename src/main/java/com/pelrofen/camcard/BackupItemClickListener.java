/*
 * Records which backup row was tapped and checks it, so that the import button later reads that
 * row.
 */
package com.pelrofen.camcard;

import android.view.View;
import android.widget.AdapterView;

/** The tapped backup is the one to import. */
final class BackupItemClickListener implements AdapterView.OnItemClickListener {
    private final BcrSettingActivity activity;

    BackupItemClickListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is an index into the activity's cardFileNames, which the import listener uses to
        // build the backup folder path.
        activity.selectedFileIndex = position;
        activity.fileListView.setItemChecked(position, true);
    }
}
