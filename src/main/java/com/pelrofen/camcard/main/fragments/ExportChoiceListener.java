/*
 * Turns a choice in the export list into a target path under the external storage root and passes
 * the index, the path and the held items to the owner's listener.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;
import android.os.Environment;

import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;

import java.io.File;
import java.util.ArrayList;

class ExportChoiceListener implements DialogInterface.OnClickListener {
    private final ExportListDialogFragment owner;
    final ArrayList items;

    public ExportChoiceListener(ExportListDialogFragment accountTasks, ArrayList arrayList) {
        owner = accountTasks;
        items = arrayList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The path is the storage root, a separator and Util.getExportFileName(); the extension is
        // added per choice below.
        StringBuffer label = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator
                + Util.getExportFileName());
        // Index 0 logs two actions and appends ".xls", index 1 logs one action and appends ".vcf",
        // and any other index gets no extension.
        switch (which) {
            case 0: {
                LogAgent2.logAction(5054);
                LogAgent2.logAction(101032);
                label.append(".xls");
                break;
            }
            case 1: {
                LogAgent2.logAction(5053);
                label.append(".vcf");
                break;
            }
            default: {
                break;
            }
        }
        // Without a listener, a click only logs.
        if (owner.listener != null) {
            owner.listener.onSelectionChanged(which, label.toString(), items);
        }
    }
}
