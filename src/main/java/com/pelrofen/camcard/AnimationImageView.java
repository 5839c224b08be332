/*
 * Image view that shows a base bitmap and reveals the top strip of a second bitmap over it, down
 * to a height given as a percentage. A green line is drawn just under the edge of the strip. Once
 * a base bitmap is set, the view measures itself to that bitmap's size.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

class AnimationImageView extends ImageView
{

    Bitmap currentBitmap;
    Matrix matrix;
    Paint paint;
    Bitmap showBitmap;
    int showHeight;

    public AnimationImageView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        showHeight = 0;
        init();
    }

    public AnimationImageView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        showHeight = 0;
        init();
    }

    /**
     * One anti-aliased green paint serves both the overlay bitmap and the edge line.
     */
    private void init()
    {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GREEN);
    }

    // i is the percentage of the view's height to reveal
    final void setShowPercent(int i)
    {
        // Example: a view height of 400 and 25 percent give 400*25/100 = 100 px; before layout,
        // getHeight is 0.
        showHeight = (int)(((float)(getHeight() * i)) / 100F);
        invalidate();
    }

    final void setCurrentBitmap(Bitmap bitmap)
    {
        // A null bitmap is ignored, so the previous one stays shown.
        if(bitmap != null)
        {
            currentBitmap = bitmap;
            setImageBitmap(bitmap);
        }
    }

    final void setShowBitmap(Bitmap bitmap)
    {
        showBitmap = bitmap;
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(showBitmap != null)
        {
            Rect rect = new Rect(0, 0, getWidth(), showHeight);
            // Using the same rect as source and destination copies the top strip unscaled.
            canvas.drawBitmap(showBitmap, rect, rect, paint);
            canvas.drawLine(0.0F, 1 + showHeight, getWidth(), 1 + showHeight, paint);
        }
    }

    protected void onMeasure(int i, int j)
    {
        if(currentBitmap != null)
        {
            setMeasuredDimension(currentBitmap.getWidth(), currentBitmap.getHeight());
            return;
        } else
        {
            super.onMeasure(i, j);
            return;
        }
    }
}
