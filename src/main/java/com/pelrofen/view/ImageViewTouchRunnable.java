/*
 * Captures a view, a rotated bitmap and an animate flag so that setRotatedBitmap can be applied
 * later, for example after posting to a handler.
 */
package com.pelrofen.view;

class ImageViewTouchRunnable implements Runnable
{

    public void run()
    {
        imageView.setRotatedBitmap(item, animate);
    }

    ImageViewTouchRunnable(ImageViewTouchBase imageView, RotatedBitmap item, boolean animate)
    {
        super();
        this.imageView = imageView;
        this.item = item;
        this.animate = animate;
    }

    final ImageViewTouchBase imageView;
    final RotatedBitmap item;
    final boolean animate;
}
