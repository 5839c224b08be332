package com.pelrofen.view;

/**
 * Captures the bitmap and animate flag so setRotatedBitmap can run later.
 */
class ImageViewTouchRunnable implements Runnable
{

    public void run()
    {
        imageView.setRotatedBitmap(item, animate);
    }

    ImageViewTouchRunnable(ImageViewTouchBase imageviewtouchbase, RotatedBitmap rotatedbitmap, boolean flag)
    {
        super();
        imageView = imageviewtouchbase;
        item = rotatedbitmap;
        animate = flag;
    }

    final ImageViewTouchBase imageView;
    final RotatedBitmap item;
    final boolean animate;
}
