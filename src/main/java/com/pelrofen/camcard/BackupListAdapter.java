package com.pelrofen.camcard;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The backups, one row each with the folder's name (its date and time). */
final class BackupListAdapter extends ArrayAdapter<String> {

    BackupListAdapter(BcrSettingActivity activity, Context context, int layout, int textView, String[] names) {
        super(context, layout, textView, names);
    }

    void setFileNames(String[] names) {
        clear();
        addAll(names);
    }
}
