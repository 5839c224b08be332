package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/** BcrGroupSetting's "update?" answer cancel on Back: the screen ends unsaved, as by its cancel button. */
class NegativeClickListener implements DialogInterface.OnClickListener {
    private final BcrGroupSetting activity;

    NegativeClickListener(BcrGroupSetting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(8);
        activity.finish();
    }
}
