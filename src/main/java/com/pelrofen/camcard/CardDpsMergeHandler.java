/*
 * Routes messages to CardDpsMergeActivity: a message whose what is 10 carries a String[] in obj,
 * which goes to loadCardImage; any other what is ignored.
 */
package com.pelrofen.camcard;

import android.os.Handler;
import android.os.Message;

class CardDpsMergeHandler extends Handler {

    final CardDpsMergeActivity activity;

    CardDpsMergeHandler(CardDpsMergeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                String[] images = (String[]) msg.obj;
                activity.loadCardImage(images);
                break;
        }
    }
}
