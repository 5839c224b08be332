package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/** BcrGroupSetting's "update?" answer OK on Back: the picked groups are saved as by the save button. */
class PositiveClickListener implements DialogInterface.OnClickListener {
    private final BcrGroupSetting activity;

    PositiveClickListener(BcrGroupSetting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.groupIds = activity.listView.getSelectedNoteIds();
        new SaveGroupsTask(activity).execute();
    }
}
