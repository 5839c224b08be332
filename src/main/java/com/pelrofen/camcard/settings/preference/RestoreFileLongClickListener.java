/*
 * Long-press handler for the backup list. It opens a yes/no dialog titled with the pressed
 * folder's name; on yes it passes this listener, the position and the list view to
 * DeleteFileConfirmListener.
 */
package com.pelrofen.camcard.settings.preference;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.BCRLite.R;

class RestoreFileLongClickListener implements AdapterView.OnItemLongClickListener {
    final String path;
    final RestoreDialogPreference preference;

    RestoreFileLongClickListener(RestoreDialogPreference restoreDialogPreference, String path) {
        this.preference = restoreDialogPreference;
        this.path = path;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(preference.getContext());
        builder.setTitle(preference.backupFolderNames.get(position));
        builder.setMessage(R.string.delete_file);
        builder.setNegativeButton(R.string.alert_dialog_no, null);
        builder.setPositiveButton(R.string.alert_dialog_yes, new DeleteFileConfirmListener(this, position, adapterView));
        builder.create();
        builder.show();
        // Returning true consumes the long press, so it is not also delivered as a normal item
        // click.
        return true;
    }
}
