/*
 * Draws a speech-bubble TextView: a rounded rectangle in fillColor behind white text, with a
 * triangular arrow on its top or bottom edge at x position arrowX. Sizes are set in
 * density-independent units and scaled by the density that init() reads, and every constructor
 * calls init().
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class GuideTextView extends TextView {
    float density;
    private boolean arrowBelow = false;
    /**
     * Arrow position in the view's own pixels; the default -1 fails the range check in onDraw, so
     * no arrow is drawn until setArrowX is called.
     */
    private float arrowX = -1;
    int fillColor = 0;

    public GuideTextView(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        this.setTextColor(Color.WHITE);
        fillColor = this.getResources().getColor(R.color.color_1da9ff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect;
        // The side holding the arrow reserves 10 dp, and the arrow is 8 dp tall and 16 dp wide; at
        // density 2 that is a 20 px band, a 16 px tip and a 32 px base.
        float arrow_height = 10.0f * density;
        float text_space = 2.0f * density; // 文字框和边框间隔
        float half_arrow_width = 8.0f * density; // 箭头底部宽度的一半
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0.5f);

        float topBoder = 0;
        float bottomBoder = 0;

        // With arrowBelow true the arrow points up from the top edge, otherwise down from the
        // bottom edge; the other sides keep a 2 dp inset.
        if (arrowBelow) { // 箭头在上方
            topBoder = arrow_height;
            bottomBoder = getHeight() - text_space;
            rect = new RectF(text_space, topBoder, getWidth()
                    - text_space, bottomBoder);
        } else {// 箭头在下方
            topBoder = text_space;
            bottomBoder = getHeight() - arrow_height;
            rect = new RectF(text_space, topBoder, getWidth()
                    - text_space, bottomBoder);
        }
        // 配置绘制圆角矩形的参数
        float arcSize = 4.0f * density;
        canvas.drawRoundRect(rect, arcSize, arcSize, paint);

        // arrowX must be above the arrow band height and below getRight(), which is the right edge
        // in the parent's coordinates.
        if (arrowX > arrow_height && arrowX < getRight()) {
            // 绘制箭头
            Point point1, point2, point3;
            if (arrowBelow){
                point1 = new Point((int) (arrowX - half_arrow_width), (int) topBoder);
                point2 = new Point((int) (arrowX + half_arrow_width), (int) topBoder);
                point3 = new Point((int) arrowX, (int) (topBoder - 8.0f * density));
            }else {
                point1 = new Point(((int) (arrowX - half_arrow_width)), (int) bottomBoder);
                point2 = new Point(((int) (arrowX + half_arrow_width)), (int) bottomBoder);
                point3 = new Point(((int) arrowX), (int) (bottomBoder + 8.0f * density));

            }
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(point2.x, point2.y);
            path.lineTo(point3.x, point3.y);
            path.lineTo(point1.x, point1.y);
            path.close();

            canvas.drawPath(path, paint);
        }
        // Drawn last, so the text appears over the bubble.
        super.onDraw(canvas);
    }

    public void setArrowBelow(boolean arrowBelow) {
        this.arrowBelow = arrowBelow;
    }

    public GuideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setArrowX(float x) {
        this.arrowX = x;
    }

    public GuideTextView(Context context,
                         AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

}
