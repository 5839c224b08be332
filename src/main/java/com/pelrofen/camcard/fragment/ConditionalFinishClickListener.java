package com.pelrofen.camcard.fragment;

import android.content.DialogInterface;

/**
 * "Later" on the update prompt: the screen behind it closes too when the prompt was made with
 * finish set.
 */
class ConditionalFinishClickListener implements DialogInterface.OnClickListener {
    final NeedUpdateAppDialogFragment fragment;
    final boolean finish;

    ConditionalFinishClickListener(NeedUpdateAppDialogFragment fragment, boolean finish) {
        this.fragment = fragment;
        this.finish = finish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finish && fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
