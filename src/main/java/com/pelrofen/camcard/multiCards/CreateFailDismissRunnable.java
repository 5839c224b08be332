/*
 * Reports a failed ecard creation through the fragment held by the owning AddEcardRunnable: it
 * shows the failure toast, dismisses the sheet, then closes the progress dialog if one was
 * created.
 */
package com.pelrofen.camcard.multiCards;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class CreateFailDismissRunnable implements Runnable {
    final AddEcardRunnable task;

    CreateFailDismissRunnable(AddEcardRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        Util.showToast(task.fragment.getActivity(), R.string.cc_base_5_5_create_ecard_fail, true);
        task.fragment.dismiss();
        if (task.fragment.progressDialog != null) {
            task.fragment.progressDialog.dismiss();
        }
    }
}
