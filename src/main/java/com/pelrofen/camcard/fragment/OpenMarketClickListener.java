package com.pelrofen.camcard.fragment;

import android.content.DialogInterface;

import com.pelrofen.util.CommentGuideUtil;

/**
 * "Update" on the update prompt: the app's page in the app market opens.
 */
class OpenMarketClickListener implements DialogInterface.OnClickListener {
    final NeedUpdateAppDialogFragment fragment;

    OpenMarketClickListener(NeedUpdateAppDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.getActivity() != null) {
            CommentGuideUtil.openMarketComment(fragment.getActivity());
        }
    }
}
