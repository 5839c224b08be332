/*
 * TextView that can draw an opaque red dot near its right edge, on top of the normal text. Each
 * constructor sets up the paint.
 */
package com.pelrofen.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DotableTextView extends TextView {
    private Paint paint;

    private boolean showDot = false;

    public DotableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DotableTextView(Context context) {
        super(context);
        initPaint();
    }

    public DotableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        int color = 0xffff0000;
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            // The dot is centred 10 px from the right edge at half height, with a 5 px radius; in
            // a 200x40 view it sits at (190, 20).
            canvas.drawCircle(getWidth() - 10, getHeight() / 2, 5, paint);
        }
    }

    /**
     * The flag takes effect the next time the view draws.
     */
    public void setShowDot(boolean b) {
        showDot = b;
    }
}
