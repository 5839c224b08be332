/*
 * A count badge: a TextView that paints a filled circle behind its text and measures itself as a
 * square large enough to enclose the text. Numbers of 100 or more are replaced with "99+" at a 7dp
 * text size. When isDot is true it instead draws a 1dp-radius circle centred on the view's
 * top-left corner.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CircleNumBerTextView extends TextView {
    private Paint paint = new Paint();
    private boolean isDot = false;
    private float density;

    /**
     * 设置背景颜色和 大小
     * @param context
     */
    public CircleNumBerTextView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0xdf,0x4d,0x3b));
        density = context.getResources().getDisplayMetrics().density;
    }

    public CircleNumBerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleNumBerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0xdf,0x4d,0x3b));
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (isDot) {
            canvas.drawCircle(0, 0, 1 * density, paint);
        }else {
            // The radius is half the height, so the disc fills the square that onMeasure forces.
            canvas.drawCircle(width / 2.f, height / 2.f, height / 2.f, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int s = MeasureSpec.EXACTLY;
        float w;
        float height = getTextSize();
        String text = getText().toString();
        int number = 0;
        // Text that is not an integer leaves number at 0, so it is kept and measured as is.
        try {
            number = Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // paint uses the text size read before any switch to 7dp, so "99+" is measured at the
        // earlier size.
        paint.setTextSize(height);
        if (number >= 100) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            text = "99+";
        }
        setText(text);
        //paint.measureText 不包括高度
        w = paint.measureText(text);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        height = fontMetrics.bottom - fontMetrics.top;
        // The larger of text width and line height is taken as the side of a square; e.g. width 20
        // and height 14 give 20.
        w = w > height ? w : height;
        // diameter of the circle around a square of side w, plus one pixel
        w = (float) Math.sqrt((w / 2 * w / 2) * 2) * 2 + 1;
        // With w = 20 the size is 20·√2 + 1 ≈ 29.28, truncated to 29. EXACTLY is forced on both
        // axes, whatever specs the parent passed in.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) w, s);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
