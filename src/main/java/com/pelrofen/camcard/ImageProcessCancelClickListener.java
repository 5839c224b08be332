/*
 * Dialog button that closes the image processing fragment's whole host activity, not just the
 * dialog.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class ImageProcessCancelClickListener implements DialogInterface.OnClickListener {
    final ImageProcessFragment fragment;

    ImageProcessCancelClickListener(ImageProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.getActivity().finish();
    }
}
