/*
 * Runs on the UI thread after a card check. On success it marks the fragment's contact as
 * recognized through CardInfoEditFragment.markRecognized and shows the success toast. Otherwise it
 * shows the failure toast, reaching the fragment through its owning CheckCardRunnable.
 */
package com.pelrofen.cardedit;

import android.widget.Toast;

import com.pelrofen.camcard.R;

final class CheckResultRunnable implements Runnable {
    final boolean success;
    final CheckCardRunnable owner;

    CheckResultRunnable(CheckCardRunnable owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public final void run() {
        if (success) {
            CardInfoEditFragment fragment = owner.fragment;
            CardInfoEditFragment.markRecognized(fragment, fragment.getActivity());
            Toast.makeText(owner.fragment.getActivity(), R.string.c_edit_contact_toast_cmt_ccheck_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.fragment.getActivity(), R.string.c_edit_contact_toast_cmt_ccheck_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
