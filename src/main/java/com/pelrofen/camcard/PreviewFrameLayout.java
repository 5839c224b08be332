/*
 * Custom ViewGroup that sizes a required RelativeLayout child with id frame to the largest box of
 * aspectRatio fitting the space left after a side margin, then centers it vertically and, unless
 * alignment is 0, horizontally. An optional previewImage child is measured first and placed to the
 * frame's left. The frame must exist after inflation, and the context must be an Activity so
 * display metrics can be read.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends ViewGroup
{
    private RelativeLayout frame;
    private ImageView previewImage;
    private DisplayMetrics displayMetrics;
    /**
     * Width divided by height of the frame's content area, 4:3 by default.
     */
    private double aspectRatio = 4.0D / 3.0D;
    private int alignment;
    private PreviewLayoutListener callback;

    private static void layoutChild(View view, int left, int top, int width, int height)
    {
        view.layout(left, top, left + width, top + height);
    }

    /**
     * Only a real change requests a new layout pass.
     */
    public final void resetAspectRatio()
    {
        if (this.aspectRatio != 4.0D / 3.0D)
        {
            this.aspectRatio = (4.0D / 3.0D);
            requestLayout();
        }
    }

    public final void setAlignment(int alignment)
    {
        if (this.alignment != alignment)
        {
            this.alignment = alignment;
            requestLayout();
        }
    }

    protected void onFinishInflate()
    {
        previewImage = null;
        frame = ((RelativeLayout)findViewById(ViewIds.frame));
        // Fails fast so onMeasure and onLayout can use frame without null checks.
        if (frame == null)
            throw new IllegalStateException("must provide child with id as \"frame\"");
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int i = frame.getMeasuredWidth();
        int j = frame.getMeasuredHeight();
        int k = 0;
        // Alignment 0 keeps the frame at the left edge; any other value, including the default 4,
        // centers it.
        if (alignment != 0)
            k = (right - left - i) / 2;
        int m = (bottom - top - j) / 2;

        // The preview sits with its right edge against the frame's left, clamped at the left edge,
        // and the frame moves right to at least the preview width.
        if(previewImage != null){
            int w = previewImage.getMeasuredWidth();
            int h = previewImage.getMeasuredHeight();
            layoutChild(previewImage, Math.max(left, left + (k - w))
                    ,(bottom - top - h)/2 + top
                    ,w
                    ,h);
            layoutChild(frame, left + Math.max(k, w), top + m, i, j);
        }else{
            layoutChild(frame, left + Math.max(k, 0), top + m, i, j);    
        }
        
        
        if(callback != null){
            PreviewLayoutListener listener = callback;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int i = 0;
        if(previewImage != null){
            measureChild(previewImage, widthMeasureSpec, heightMeasureSpec);
            i = previewImage.getMeasuredWidth();
            int j = previewImage.getMeasuredHeight();
        }
        
        
        // At least 10 dp, or the preview width if larger, is kept free beside the frame; e.g. 800
        // px wide at density 1.5 leaves 785.
        int k = this.getMeasuredWidth() - (int)Math.max(i, 10 * this.displayMetrics.density);
        int m = this.getMeasuredHeight();
        RelativeLayout v = this.frame;
        int horizontalPadding = v.getPaddingLeft() + v.getPaddingRight();
        int verticalPadding = v.getPaddingBottom() + v.getPaddingTop();
        int availableWidth = k - horizontalPadding;
        int availableHeight = m - verticalPadding;
        int frameWidth;
        int frameHeight;
        // e.g. 785x480 is wider than 480 x 4/3 = 640, so the content is 640x480; 585x480 instead
        // gives 585x439, rounded to nearest.
        if (availableWidth > availableHeight * this.aspectRatio) {
            frameWidth = (int)(0.5D + availableHeight * this.aspectRatio);
            frameHeight = availableHeight;
        } else {
            frameHeight = (int)(0.5D + availableWidth / this.aspectRatio);
            frameWidth = availableWidth;
        }
        // The frame gets exactly this size plus its padding.
        measureChild(this.frame, View.MeasureSpec.makeMeasureSpec(frameWidth + horizontalPadding, View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(frameHeight + verticalPadding, View.MeasureSpec.EXACTLY));
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        displayMetrics = new DisplayMetrics();
        // Default alignment 4 means centered.
        alignment = 4;
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    }
}
