package com.pelrofen.cardedit;

import android.widget.Toast;

import com.pelrofen.camcard.R;

/**
 * Shows on the main thread how an attachment's upload or delete went, and closes the delete's
 * progress dialog.
 */
final class UploadResultRunnable implements Runnable {
    final CardInfoEditFragment fragment;
    final boolean success;

    UploadResultRunnable(CardInfoEditFragment fragment, boolean success) {
        this.fragment = fragment;
        this.success = success;
    }

    @Override
    public void run() {
        if (fragment.pdfDialogHelper != null) {
            fragment.pdfDialogHelper.dismiss();
        }
        Toast.makeText(fragment.getActivity(), success ? R.string.cc_base_6_10_upload_success
                : R.string.cc_base_6_10_upload_failed, Toast.LENGTH_SHORT).show();
    }
}
