/*
 * Makes the shared image square once a layout pass has given it a width.
 */
package com.pelrofen.camcard.chat.group;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

// 布局完成后将图片高度设为与宽度相同
class ShareImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final ImageView imageView;

    ShareImageLayoutListener(GLinkShareActivity activity, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered first, because changing the height starts another layout pass that would
        // call this again.
        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int width = imageView.getWidth();
        // The cast requires the image's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.height = width;
        imageView.setLayoutParams(params);
    }
}
