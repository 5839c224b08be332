package com.pelrofen.camcard.cardholder;

import android.graphics.PixelFormat;
import android.view.WindowManager;

/**
 * Runs once the card list's onCreate has returned: puts the floating letter on the window (hidden
 * until the list scrolls; onDestroy takes it off) and shows the group guide on a first launch.
 */
class PostInitTask implements Runnable {
    private final CardHolderList list;

    PostInitTask(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        list.windowManager.addView(list.floatingLetterView, params);
        if (list.firstGuideShown && list.guidePopup != null && !list.isFinishing()) {
            list.guidePopup.showAsDropDown(list.leftSidebarButton);
        }
    }
}
