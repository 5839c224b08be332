package com.pelrofen.camcard.chat;

import android.view.MotionEvent;
import android.view.View;

class ChatsDetailTouchHandler implements View.OnTouchListener {
    final ChatsDetailFragment fragment;

    ChatsDetailTouchHandler(ChatsDetailFragment owner) {
        this.fragment = owner;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        // Both paths return false, so the touch continues to the view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.fragment.closeInputMode();
            return false;
        }
        return false;
    }
}
