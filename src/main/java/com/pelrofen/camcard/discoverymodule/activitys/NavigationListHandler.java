/*
 * Main-thread handler for FirstLevelNavigationListActivity. Message 256 shows a progress dialog
 * the user cannot cancel, 257 hides it, and 258 passes a parsed navigation bar to
 * showNavigationInfo. NavigationLoadTask sends all three from its worker thread.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.camcard.discoverymodule.utils.Util;
import ui.progress.ProgressDialog2;

class NavigationListHandler extends Handler {

    private final FirstLevelNavigationListActivity activity;

    NavigationListHandler(FirstLevelNavigationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 256: {
                // The dialog is created once and reused on later 256 messages.
                if (activity.helper == null) {
                    activity.helper = new ProgressDialog2(activity);
                    activity.helper.setCancelable(false);
                }
                activity.helper.show();
            } break;

            case 257: {
                // A 257 that arrives with no dialog created or showing does nothing.
                if (activity.helper != null && activity.helper.isShowing()) {
                    activity.helper.dismiss();
                }
            } break;

            case 258: {
                Util.NavigationBarInfo navigation = (Util.NavigationBarInfo)msg.obj;
                activity.showNavigationInfo(navigation);
            } break;

            default:
                break;
        }
    }
}
