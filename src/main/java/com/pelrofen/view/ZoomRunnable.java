package com.pelrofen.view;

class ZoomRunnable implements Runnable
{

    public void run()
    {
        long now = System.currentTimeMillis();
        // Elapsed time is clamped so the last frame lands exactly on startScale + rate * duration.
        // E.g. 1 + 0.002 * 500 ms gives 2.0.
        float currentMs = Math.min(duration, (float) (now - startTime));
        float oldScale = startScale;
        float newScale = oldScale + rate * currentMs;
        imageView.zoomToCenter(newScale, centerX, centerY);
        // Reposts itself until the full duration has passed.
        if (currentMs < duration)
            imageView.handler.post(this);

    }

    /**
     * Arguments in order are duration in ms, start time, start scale, scale change per ms and zoom
     * centre x, y.
     */
    ZoomRunnable(ImageViewTouchBase imageviewtouchbase, float f, long l, float f1, float f2, float f3, float f4)
    {
        super();
        imageView = imageviewtouchbase;
        duration = f;
        startTime = l;
        startScale = f1;
        rate = f2;
        centerX = f3;
        centerY = f4;
    }

    final ImageViewTouchBase imageView;
    final float duration;
    final long startTime;
    final float startScale;
    final float rate;
    final float centerX;
    final float centerY;
}
