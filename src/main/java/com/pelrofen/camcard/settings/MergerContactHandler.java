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
        // Only message 256 is handled, and it shows the merging state; other codes are ignored.
        switch (msg.what) {
            case 256:
                activity.showMerging();
                break;
        }
    }
}
