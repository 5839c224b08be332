/*
 * Dialog button listener that finishes the fragment's host activity; the which argument is
 * ignored, so any button closes it.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final ImageProcessFragment fragment;

    FinishOnClickListener(ImageProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
