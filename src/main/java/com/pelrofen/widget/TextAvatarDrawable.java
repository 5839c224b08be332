package com.pelrofen.widget;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * An avatar for a contact without a picture: the first letter of the name on a coloured round or
 * square. The colour comes from the other name when one is given, so a person keeps one colour.
 */
public class TextAvatarDrawable extends Drawable {

    /** Background colours picked by the other name. */
    static final int[] COLORS = { 0xFF4A90E2, 0xFF50B86C, 0xFFF5A623, 0xFFE0603E, 0xFF9B59B6, 0xFF1ABC9C };
    static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    static final int DEFAULT_BACKGROUND = 0xFFB0B7C0;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String text = "";
    private boolean oval;
    private float padding;
    private float borderWidth;
    private boolean colorsSet;

    /** resources may be null, as when the avatar is drawn straight onto a canvas. */
    public TextAvatarDrawable(Resources resources) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        backgroundPaint.setColor(DEFAULT_BACKGROUND);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setColors(int textColor, int backgroundColor) {
        textPaint.setColor(textColor);
        backgroundPaint.setColor(backgroundColor);
        colorsSet = true;
        invalidateSelf();
    }

    /** Shows the first letter of name; otherName, when given, picks the background colour. */
    public void setText(String name, String otherName) {
        String t = name == null ? "" : name.trim();
        text = t.isEmpty() ? "" : t.substring(0, t.offsetByCodePoints(0, 1)).toUpperCase();
        if (!colorsSet && otherName != null && !otherName.isEmpty()) {
            backgroundPaint.setColor(COLORS[(otherName.hashCode() & 0x7fffffff) % COLORS.length]);
        }
        invalidateSelf();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }

    public void setPadding(float padding) {
        this.padding = padding;
        invalidateSelf();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidateSelf();
    }

    /** The colour around the avatar, seen in the padding. */
    public void setBackgroundColor(ColorStateList color) {
        borderPaint.setColor(color == null ? Color.TRANSPARENT : color.getDefaultColor());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        if (padding > 0 && borderPaint.getColor() != Color.TRANSPARENT) {
            Paint fill = new Paint(borderPaint);
            fill.setStyle(Paint.Style.FILL);
            drawShape(canvas, rect, fill);
        }
        rect.inset(padding, padding);
        drawShape(canvas, rect, backgroundPaint);
        if (borderWidth > 0) {
            RectF r = new RectF(rect);
            r.inset(borderWidth / 2, borderWidth / 2);
            drawShape(canvas, r, borderPaint);
        }
        textPaint.setTextSize(Math.min(rect.width(), rect.height()) * 0.45f);
        float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, rect.centerX(), y, textPaint);
    }

    private void drawShape(Canvas canvas, RectF r, Paint paint) {
        if (oval) {
            canvas.drawOval(r, paint);
        } else {
            canvas.drawRect(r, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        backgroundPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
