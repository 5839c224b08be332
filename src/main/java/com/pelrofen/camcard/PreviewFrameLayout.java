package com.pelrofen.camcard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Lays out the required "frame" child as the largest box of aspectRatio (default 4:3) that fits.
 * It is always centred vertically.
 */
public class PreviewFrameLayout extends ViewGroup
{
    private RelativeLayout frame;
    private ImageView previewImage;
    private DisplayMetrics displayMetrics;
    private double aspectRatio = 4.0D / 3.0D;
    private int alignment;
    private PreviewLayoutListener callback;

    /**
     * Takes left, top, width and height, while View.layout wants right and bottom.
     */
    private static void layoutChild(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        paramView.layout(paramInt1, paramInt2, paramInt1 + paramInt3, paramInt2 + paramInt4);
    }

    public final void resetAspectRatio()
    {
        if (this.aspectRatio != 4.0D / 3.0D)
        {
            this.aspectRatio = (4.0D / 3.0D);
            requestLayout();
        }
    }

    public final void setAlignment(int paramInt)
    {
        if (this.alignment != paramInt)
        {
            this.alignment = paramInt;
            requestLayout();
        }
    }

    protected void onFinishInflate()
    {
        previewImage = null;
        frame = ((RelativeLayout)findViewById(ViewIds.frame));
        // Inflation fails unless a child with id frame exists.
        if (frame == null)
            throw new IllegalStateException("must provide child with id as \"frame\"");
    }

    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        int i = frame.getMeasuredWidth();
        int j = frame.getMeasuredHeight();
        int k = 0;
        // With alignment 0 the frame sits at the left edge, otherwise it is centred horizontally.
        // The constructor sets 4.
        if (alignment != 0)
            k = (paramInt3 - paramInt1 - i) / 2;
        int m = (paramInt4 - paramInt2 - j) / 2;

        if(previewImage != null){
            int w = previewImage.getMeasuredWidth();
            int h = previewImage.getMeasuredHeight();
            layoutChild(previewImage, Math.max(paramInt1, paramInt1 + (k - w))
                    ,(paramInt4 - paramInt2 - h)/2 + paramInt2
                    ,w
                    ,h);
            layoutChild(frame, paramInt1 + Math.max(k, w), paramInt2 + m, i, j);
        }else{
            layoutChild(frame, paramInt1 + Math.max(k, 0), paramInt2 + m, i, j);    
        }
        
        
        if(callback != null){
            PreviewLayoutListener listener = callback;
        }
    }

    protected void onMeasure(int paramInt1, int paramInt2)
    {
        super.onMeasure(paramInt1, paramInt2);
        int i = 0;
        if(previewImage != null){
            measureChild(previewImage, paramInt1, paramInt2);
            i = previewImage.getMeasuredWidth();
            int j = previewImage.getMeasuredHeight();
        }
        
        
        // At least 10 dp of width is always held back from the frame.
        int k = this.getMeasuredWidth() - (int)Math.max(i, 10 * this.displayMetrics.density);
        int m = this.getMeasuredHeight();
        RelativeLayout v = this.frame;
        int n = v.getPaddingLeft() + v.getPaddingRight();
        int i2 = v.getPaddingBottom() + v.getPaddingTop();
        int i3 = k - n;
        int i4 = m - i2;
        int i6;
        int i8;
        // Fits the ratio inside the space left after padding. For example 800x480 at 4:3 gives
        // 640x480, since 480*4/3 = 640 < 800. Sizes are rounded by +0.5.
        if (i3 > i4 * this.aspectRatio) {
            i6 = (int)(0.5D + i4 * this.aspectRatio);
            i8 = i4;
        } else {
            i8 = (int)(0.5D + i3 / this.aspectRatio);
            i6 = i3;
        }
        // 1073741824 is MeasureSpec.EXACTLY, so the frame gets exactly this size plus its padding.
        measureChild(this.frame, View.MeasureSpec.makeMeasureSpec(i6 + n, 1073741824), MeasureSpec.makeMeasureSpec(i8 + i2, 1073741824));
    }

    public PreviewFrameLayout(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        displayMetrics = new DisplayMetrics();
        // The context must be an Activity, or the cast below throws.
        alignment = 4;
        ((Activity)paramContext).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    }
}
