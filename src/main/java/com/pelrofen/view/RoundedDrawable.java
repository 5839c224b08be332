/*
 * Paints its bitmap through a clamped BitmapShader, drawing a rounded rectangle or an oval with
 * that paint so the shape clips the image. updateShader recomputes where the image goes and how
 * the shader maps onto it whenever the bounds, scale type or border width change, and draw only
 * paints the stored rectangles. The static factories turn other drawables into rounded ones, going
 * into each layer of a LayerDrawable. The border colour follows the drawable state through a
 * ColorStateList.
 */
package com.pelrofen.view;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap with rounded corners or as an oval, placed by a scale type, with an optional
 * border inside its bounds.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bitmap's own size in pixels, the source side of the shader mapping.
     */
    private final RectF bitmapRect;
    /**
     * Where the image is painted inside the bounds; for the fit types it shrinks to the scaled
     * image.
     */
    private final RectF drawRect = new RectF();
    /**
     * drawRect grown by half the border width: the stroke is centred on this edge, so it covers
     * the band from drawRect outward by one border width.
     */
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float cornerRadius;
    private float borderWidth;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private boolean oval;

    /**
     * bitmap must not be null; fromBitmap returns null for a null bitmap instead.
     */
    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // With CLAMP, anything drawn outside the bitmap repeats its edge pixels, which fills the
        // rest of drawRect for CENTER when the bitmap is smaller than the area.
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * A bitmap drawable is rounded; a layer drawable has each layer rounded; a drawable with no
     * size of its own is returned as it is.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        // A drawable that is already rounded is returned as is, not wrapped again.
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0; i < ld.getNumberOfLayers(); i++) {
                // Recursive, so layers nested inside layers are rounded too.
                Drawable layer = fromDrawable(ld.getDrawable(i));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ld.setDrawable(i, layer);
                } else {
                    // Before API 23 a layer is replaced only through its id, which other layers
                    // may share, so it gets an id of its own for the swap.
                    int id = ld.getId(i);
                    int swapId = View.generateViewId();
                    ld.setId(i, swapId);
                    ld.setDrawableByLayerId(swapId, layer);
                    // The original id is put back so lookups by that id still find the layer.
                    ld.setId(i, id);
                }
            }
            // The same LayerDrawable is changed in place and returned.
            return ld;
        }
        Bitmap bm = toBitmap(drawable);
        // A drawable that cannot be turned into a bitmap is returned unchanged.
        return bm == null ? drawable : new RoundedDrawable(bm);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's bitmap is used directly, with no drawing step.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Any other drawable is drawn once at its intrinsic size into a new ARGB_8888 bitmap; its
        // bounds are left changed to 0, 0, w, h.
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bm;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setScaleType(ScaleType scaleType) {
        // Null falls back to FIT_CENTER; the layout is recomputed for the new type.
        this.scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
        updateShader();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        // The radius only matters in draw, so no shader update is needed; it is ignored while oval
        // is set.
        invalidateSelf();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        // The border width shrinks the area the image is fitted into, so the layout is recomputed.
        updateShader();
    }

    public void setBorderColor(ColorStateList colors) {
        // Null means a transparent border; if the current state is not listed, the colour is
        // black.
        borderColor = colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
        borderPaint.setColor(borderColor.getColorForState(getState(), Color.BLACK));
        invalidateSelf();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Only a border colour that varies by state makes the drawable react to state changes.
        return borderColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // A state not listed gives 0; the drawable repaints only when the colour really changes.
        int color = borderColor.getColorForState(state, 0);
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            return true;
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShader();
    }

    /** Places the bitmap in the bounds (less the border) as the scale type says. */
    private void updateShader() {
        Rect b = getBounds();
        RectF area = new RectF(b);
        // The image area is the bounds less the border width on each side, so the border band lies
        // between the area and the bounds.
        area.inset(borderWidth, borderWidth);
        shaderMatrix.reset();
        float bw = bitmapRect.width();
        float bh = bitmapRect.height();
        switch (scaleType) {
            case CENTER:
                drawRect.set(area);
                // Unscaled and centred, rounded to whole pixels; drawRect is the whole area, so a
                // larger bitmap is cropped and a smaller one is padded out by its clamped edge
                // pixels.
                shaderMatrix.setTranslate(Math.round(area.centerX() - bw / 2), Math.round(area.centerY() - bh / 2));
                break;
            case CENTER_CROP: {
                // The larger ratio makes the image cover the area, e.g. area 200x100 and bitmap
                // 100x100 give scale 2, a 200x200 image moved up by 50 so its middle shows.
                float scale = Math.max(area.width() / bw, area.height() / bh);
                drawRect.set(area);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(area.centerX() - bw * scale / 2, area.centerY() - bh * scale / 2);
                break;
            }
            case CENTER_INSIDE:
            case FIT_CENTER:
            case FIT_START:
            case FIT_END: {
                // The smaller ratio fits the whole image, and CENTER_INSIDE never enlarges it.
                // E.g. area 200x100 and bitmap 400x100 give scale 0.5, so the image is 200x50 with
                // top = 25.
                float scale = Math.min(area.width() / bw, area.height() / bh);
                if (scaleType == ScaleType.CENTER_INSIDE) {
                    scale = Math.min(scale, 1f);
                }
                float w = bw * scale;
                float h = bh * scale;
                float left = area.left + (area.width() - w) / 2;
                float top = area.top + (area.height() - h) / 2;
                // FIT_START pins the image to the top-left of the area, and FIT_END pins it to the
                // bottom-right.
                if (scaleType == ScaleType.FIT_START) {
                    left = area.left;
                    top = area.top;
                } else if (scaleType == ScaleType.FIT_END) {
                    left = area.right - w;
                    top = area.bottom - h;
                }
                // drawRect hugs the scaled image, so the corners and border follow the image, not
                // the bounds.
                drawRect.set(left, top, left + w, top + h);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(left, top);
                break;
            }
            // Every other scale type stretches the bitmap to fill the area, ignoring its aspect
            // ratio.
            default:
                drawRect.set(area);
                shaderMatrix.setRectToRect(bitmapRect, area, Matrix.ScaleToFit.FILL);
                break;
        }
        borderRect.set(drawRect);
        borderRect.inset(-borderWidth / 2, -borderWidth / 2);
        // The shader keeps this matrix, so draw needs no per-frame mapping.
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(drawRect, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawOval(borderRect, borderPaint);
            }
        } else {
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, with no density scaling.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always TRANSLUCENT, since the rounded or oval corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
