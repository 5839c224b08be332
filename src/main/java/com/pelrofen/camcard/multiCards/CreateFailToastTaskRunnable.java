/*
 * Shows the same create-ecard failure toast as CreateFailToastRunnable through the owning
 * AddEcardRunnable's fragment, without closing the sheet or the progress dialog.
 */
package com.pelrofen.camcard.multiCards;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class CreateFailToastTaskRunnable implements Runnable {
    final AddEcardRunnable task;

    CreateFailToastTaskRunnable(AddEcardRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        Util.showToast(task.fragment.getActivity(), R.string.cc_base_5_5_create_ecard_fail, true);
    }
}
