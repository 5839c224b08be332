/*
 * Shows the create-ecard failure toast for the owning AddEcardRunnable's fragment, and leaves the
 * sheet and any progress dialog open.
 */
package com.pelrofen.camcard.multiCards;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class CreateFailToastRunnable implements Runnable {
    final AddEcardRunnable task;

    CreateFailToastRunnable(AddEcardRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        Util.showToast(task.fragment.getActivity(), R.string.cc_base_5_5_create_ecard_fail, true);
    }
}
