/*
 * An ImageView that measures itself as a square and draws a light border inside its clip.
 * onMeasure lets ImageView measure, then copies the width into the height. onDraw paints the image
 * first and then the border on top.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;

public class SquareImageView extends ImageView {
    private Context context;

    public SquareImageView(Context context) {
        super(context);
        this.context = context;
    }
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    public SquareImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Rect rect = canvas.getClipBounds();
        // Insetting by one pixel per side stops a narrow stroke, which is centred on the rectangle
        // edge, from being clipped: a 100 by 100 clip becomes 1,1 to 99,99.
        rect.bottom--;
        rect.right--;
        rect.left++;
        rect.top++;

        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_ffe0e0e0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.line_width));
        canvas.drawRect(rect,paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec ){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The measured height is replaced by the width, so a 200-pixel-wide view is 200 pixels
        // tall even in a shorter parent.
        setMeasuredDimension(width,width);
    }
}
