/*
 * Passes message 100 from the tag library loader to the activity on the handler's thread, where
 * the tag autocomplete is shown.
 */
package com.pelrofen.camcard.chat.group;

import android.os.Handler;
import android.os.Message;

// 用于接受线程传递消息
class EditGroupInfoHandler extends Handler {

    private final EditGroupInfoActivity activity;

    EditGroupInfoHandler(EditGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // TagLibraryLoadTask sends 100 after filling tagLibList; other codes are ignored.
            case 100:
                activity.showTagAutoComplete();
                break;

            default:
                break;
        }
    }
}
