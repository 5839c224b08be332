/*
 * Card view whose four corners can each have their own radius. The constructor reads the radii
 * from styled attributes and zeroes the card's uniform radius. onDraw then clips the canvas to a
 * rounded rectangle with those radii before the card draws itself. A radius missing from the
 * attributes defaults to zero, which leaves that corner square.
 */
package com.pelrofen.advancedaccount.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Styleables;

public class RadiusCardView extends CardView {
    private float cornerTopLeft;
    private float cornerTopRight;
    private float cornerBottomRight;
    private float cornerBottomLeft;

    public RadiusCardView(Context context) {
        this(context, null, R.attr.materialCardViewStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        Rect rect = new Rect();
        this.getDrawingRect(rect);
        RectF rectF = new RectF(rect);
        // addRoundRect takes eight values, an x and a y radius for each corner, going clockwise
        // from top-left; each corner uses one value for both, so its curve is circular.
        float[] radius = new float[8];
        radius[0] = radius[1] = cornerTopLeft;
        radius[2] = radius[3] = cornerTopRight;
        radius[4] = radius[5] = cornerBottomRight;
        radius[6] = radius[7] = cornerBottomLeft;
        path.addRoundRect(rectF, radius, Path.Direction.CW);
        // Clipping before super.onDraw cuts everything the card draws to the rounded shape.
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    public RadiusCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.materialCardViewStyle);
    }
    public RadiusCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRadius(0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.radiusCardView);
        cornerTopLeft = typedArray.getDimension(2, 0);
        cornerTopRight = typedArray.getDimension(3, 0);
        cornerBottomRight = typedArray.getDimension(1, 0);
        cornerBottomLeft = typedArray.getDimension(Styleables.radiusCardViewBottomLeftRadius, 0);
        setBackground(new ColorDrawable());
    }
}
