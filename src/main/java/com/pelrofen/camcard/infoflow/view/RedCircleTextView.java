/*
 * Draws a red badge over the top-right of a TextView, after its text is drawn. Nothing is drawn
 * until setCount is called, and hideBadge hides it again. A count of 1 to 99 is drawn as a number
 * in a circle, a count above 99 as "99+" in a rounded rectangle, and zero or less as a small plain
 * dot. inset, read once in initAttributes, moves the numbered badges left from the right edge;
 * insidePadding decides whether the dot and the "99+" box sit inside the right padding.
 */
package com.pelrofen.camcard.infoflow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class RedCircleTextView extends TextView {

    private Paint paint;
    private float density;

    private boolean visible = false;
    private int inset = 0;
    private int count = 0;
    /**
     * Radius of the plain dot; initAttributes replaces this starting value with 4 dp.
     */
    private float defaultRadius = 15;

    /**
     * Right edge of a numbered badge, recomputed on each draw as the view width minus inset.
     */
    private int badgeX;

    private float badgeRadius;

    // 是否在右内边距区域内绘制 true：在内边距内绘制, false：在内边距外绘制
    private boolean insidePadding = false;

    /**
     * This constructor has no attribute set, so inset and insidePadding keep their defaults.
     */
    public RedCircleTextView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RedCircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RedCircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        density = getContext().getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RedCircleTextView,
                defStyle, 0);
        inset = a.getDimensionPixelSize(R.styleable.RedCircleTextView_inset, 0);
        insidePadding = a.getBoolean(R.styleable.RedCircleTextView_insidePadding, false);
        // A negative attribute value is clamped to 0, so it cannot push badgeX past the view
        // width.
        if (inset < 0) {
            inset = 0;
        }
        defaultRadius = 4 * density;
        // The needed values were already copied into fields, so the TypedArray can be recycled
        // here.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is drawn after the text, so it sits on top of it.
        super.onDraw(canvas);
        if (!visible) {
            return;
        }

        badgeX = getWidth() - inset;
        // The paint is created once and reused. Its color is set again on every draw because
        // drawing the number leaves it white.
        if (paint == null) {
            paint = new Paint();
        }

        // 绘制原点
        paint.setColor(0xffdf4d3b);
        paint.setAntiAlias(true);

        if (this.count > 0) { // 大于0
            paint.setStrokeWidth(1);
            // 12 dp text; with density 2 that is 24 px.
            paint.setTextSize(12 * density);
            String txt = this.count < 100 ? String.valueOf(this.count) : "99+";
            float textWidth = paint.measureText(txt);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textHeight = fm.bottom - fm.top;

            int badgePadding = (int) (1 * density);
            // Radius is half the larger of text height and width, plus 1 dp: with density 2, a
            // text height of 28 and a narrower digit give 2 + 14 = 16 px.
            badgeRadius = (badgePadding + (Math.max(textHeight, textWidth) / 2));
            if (this.count > 99) { // 大于99，按圆角矩形绘制

                int recness = (int) (9 * density);
                float padding = insidePadding ? 0 : 6 * density;
                // The rectangle runs from badgeX back past the text width and four badge paddings.
                // Its top is one padding down and its bottom three paddings below the text height.
                // Outside-padding mode shifts the whole box 6 dp right, beyond badgeX.
                RectF circleRect = new RectF(badgeX - textWidth - badgePadding * 4
                        + padding, badgePadding, badgeX + padding, badgePadding
                        * 3 + textHeight);
                canvas.drawRoundRect(circleRect, recness, recness, paint);

                float x = badgeX - textWidth / 2 + padding;
                // Subtracting half of ascent plus descent from the box's center line puts the
                // baseline where the glyphs sit vertically centered.
                float y = badgePadding * 2 + textHeight / 2 - fm.ascent / 2
                        - fm.descent / 2;
                
                paint.setColor(0xffffffff);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(txt, (x - badgePadding * 2), y, paint);
            } else {
                // The center sits one radius left of badgeX and one radius plus two paddings down,
                // so the circle's right edge touches badgeX and its top is two paddings from the
                // view top.
                canvas.drawCircle(badgeX - badgeRadius, badgeRadius
                        + badgePadding * 2, badgeRadius, paint);
                float x = (badgeX - badgeRadius);
                float y = badgePadding * 2 + badgeRadius - fm.ascent / 2
                        - fm.descent / 2;

                paint.setColor(0xffffffff);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(txt, x, y, paint);
            }

        } else { // 数量为0，只显示原点
            badgeRadius = defaultRadius;
            float x;
            int width = this.getWidth();
            if (insidePadding) {
                x = width; // 在padding内绘制
            } else {
                x = width - this.getPaddingRight();// 在Padding外绘制
            }
            // The dot center is 1.2 radii in from the chosen right edge and 1.2 radii below the
            // top padding: density 2 gives radius 8, so x is 9.6 px left of that edge.
            x -= badgeRadius * 1.2f;
            float y = this.getPaddingTop() + 1.2f * badgeRadius;
            canvas.drawCircle(x, y, badgeRadius, paint);

        }
    }

    public void setCount(int count) {
        // A count of 0 still makes the badge visible, as a plain dot.
        this.visible = true;
        this.count = count;
        invalidate();
    }
    
    public void hideBadge() {
        this.visible = false;
        this.count = 0;
        invalidate();
    }

}
