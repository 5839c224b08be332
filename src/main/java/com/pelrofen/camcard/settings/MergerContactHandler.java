package com.pelrofen.camcard.settings;

import android.os.Handler;
import android.os.Message;

class MergerContactHandler extends Handler{
    MergerContactHandler(MergerContactDetailActivity prmActivity){
        activity = prmActivity;
    }

    private final MergerContactDetailActivity activity;

    @Override
    public void handleMessage(Message msg) {
        // Only message 256 is handled: the loaded data is shown; other codes are ignored.
        switch (msg.what) {
            case 256:
                MergerContactDetailActivity.showMergeData(activity);
                break;
        }
    }
}
