/*
 * When a message with what set to 1 arrives, applies the fragment's showVipIcon flag to the VIP
 * icon's visibility on this handler's thread; other messages are ignored, and so is a missing icon
 * view.
 */
package com.pelrofen.camcard.multiCards;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

class FragmentHandler extends Handler {
    final MultiCardsBottomSheetFragment fragment;

    FragmentHandler(MultiCardsBottomSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            //标识是否是vip
            if (fragment.vipIconView != null) {
                if (fragment.showVipIcon) {
                    fragment.vipIconView.setVisibility(View.VISIBLE);
                } else {
                    fragment.vipIconView.setVisibility(View.GONE);
                }
            }
        }
    }
}
