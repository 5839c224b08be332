/*
 * Video view that ignores the video's size when measuring and takes the room its parent offers.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {
    private int videoWidth;
    private int videoHeight;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // videoWidth and videoHeight stay 0, so getDefaultSize gives the spec size under EXACTLY
        // or AT_MOST and 0 under UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(this.videoWidth, widthMeasureSpec), getDefaultSize(this.videoHeight, heightMeasureSpec));
    }
}
