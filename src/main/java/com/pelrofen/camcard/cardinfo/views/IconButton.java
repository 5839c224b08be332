/*
 * Button that keeps its left and/or right compound icon and its text centred together.
 * setCompoundDrawablesWithIntrinsicBounds records which sides have icons and their total width,
 * and readAttributes reads the spacing from styled attributes. Each onLayout measures the text and
 * sets the side padding and the compound-drawable padding so the icon-plus-text group sits in the
 * middle. Both setters request a new layout so that padding is recomputed.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelrofen.camcard.AttrResourceIds;

public class IconButton extends Button {
    private enum DrawablePosition {
        NONE, LEFT_AND_RIGHT, LEFT, RIGHT
    }

    protected DrawablePosition iconPosition;

    protected int iconWidth;

    protected int iconSpacing;

    Rect textBounds = new Rect();

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    /**
     * A missing spacing attribute gives a spacing of 0.
     */
    protected void readAttributes(AttributeSet attrs) {
        if (textBounds == null) {
            textBounds = new Rect();
        }

        TypedArray aType = getContext().obtainStyledAttributes(attrs, AttrResourceIds.tertiaryAttrs);
        setIconSpacing(aType.getDimensionPixelSize(AttrResourceIds.reservedH, 0));
        aType.recycle();
    }

    public void setIconSpacing(int iconSpacing) {
        this.iconSpacing = iconSpacing;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final Paint vPaint = getPaint();
        final String txt = getText().toString();
        vPaint.getTextBounds(txt, 0, txt.length(), textBounds);
        int textW = textBounds.width();
        // The spacing counts twice when icons sit on both sides. Example: width 200, one 24 px
        // icon, spacing 8 and text 80 px give iconAreaW 32 and paddingW 200/2 - 112/2 = 44.
        int iconAreaW = iconSpacing
                * (iconPosition == DrawablePosition.LEFT_AND_RIGHT ? 2 : 1) + iconWidth;
        double paddingW = getWidth() / 2.0 - (iconAreaW + textW) / 2.0;
        int paddingLCompensate = -(int) paddingW;

        // ensure icon position is suitable
        setCompoundDrawablePadding(iconSpacing + paddingLCompensate);

        // Padding goes only on the sides that have icons. The other side, and both sides for NONE,
        // are zeroed, while top and bottom padding are kept.
        switch (iconPosition) {
            case LEFT_AND_RIGHT:
            	setPadding((int) paddingW, getPaddingTop(), (int) paddingW, getPaddingBottom());
                break;
            case LEFT:
                setPadding((int) paddingW, getPaddingTop(), 0, getPaddingBottom());
                break;
            case RIGHT:
                setPadding(0, getPaddingTop(), (int) paddingW, getPaddingBottom());
                break;
            case NONE:
            default:
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
            Drawable right,
            Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // Only the left and right drawables count toward iconWidth and iconPosition; top and
        // bottom drawables are ignored.
        if (left != null && right != null) {
            iconWidth = left.getIntrinsicWidth() + right.getIntrinsicWidth();
            iconPosition = DrawablePosition.LEFT_AND_RIGHT;
        } else if (left != null) {
            iconWidth = left.getIntrinsicWidth();
            iconPosition = DrawablePosition.LEFT;
        } else if (right != null) {
            iconWidth = right.getIntrinsicWidth();
            iconPosition = DrawablePosition.RIGHT;
        } else {
            iconPosition = DrawablePosition.NONE;
        }

        requestLayout();
    }

}
