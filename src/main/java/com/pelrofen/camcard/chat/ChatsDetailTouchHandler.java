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
        // Action 0 is MotionEvent.ACTION_DOWN; both paths return false, so the touch continues to
        // the view.
        if (event.getAction() == 0) {
            this.fragment.closeInputMode();
            return false;
        }
        return false;
    }
}
