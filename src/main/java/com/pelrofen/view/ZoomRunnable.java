/*
 * Animates zoom linearly about a fixed centre. Each run sets the scale to startScale plus rate
 * times the elapsed milliseconds, then reposts itself on the view's handler until duration has
 * passed.
 */
package com.pelrofen.view;

class ZoomRunnable implements Runnable
{

    public void run()
    {
        long now = System.currentTimeMillis();
        // Capping elapsed time makes the last frame land exactly on startScale + rate * duration.
        // Example: startScale 1, rate 0.002 and duration 500 end at 2.
        float currentMs = Math.min(duration, (float) (now - startTime));
        float oldScale = startScale;
        float newScale = oldScale + rate * currentMs;
        imageView.zoomToCenter(newScale, centerX, centerY);
        if (currentMs < duration)
            imageView.handler.post(this);

    }

    ZoomRunnable(ImageViewTouchBase imageView, float duration, long startTime, float startScale, float rate, float centerX, float centerY)
    {
        super();
        this.imageView = imageView;
        this.duration = duration;
        this.startTime = startTime;
        this.startScale = startScale;
        this.rate = rate;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    final ImageViewTouchBase imageView;
    final float duration;
    final long startTime;
    final float startScale;
    final float rate;
    final float centerX;
    final float centerY;
}
