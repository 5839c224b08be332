package com.pelrofen.camcard.cardexchange.fragments;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

/** The kicked-off dialog's OK: the chat is started again on this phone. */
class OkKickedClickListener implements DialogInterface.OnClickListener {
    final NearbyExchangeFragment fragment;

    OkKickedClickListener(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupHeadUtil.startSyncSimple(fragment.getActivity());
    }
}
