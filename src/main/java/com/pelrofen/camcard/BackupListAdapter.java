package com.pelrofen.camcard;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/** The backups, one row each with the folder's name (its date and time). */
final class BackupListAdapter extends ArrayAdapter<String> {

    BackupListAdapter(BcrSettingActivity activity, Context context, int layout, int textView, String[] names) {
        super(context, layout, textView, new ArrayList<>(Arrays.asList(names)));
    }

    void setFileNames(String[] names) {
        clear();
        addAll(names);
    }
}
