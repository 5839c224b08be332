/*
 * RecyclerView that caps fling velocity at 8000 pixels per second in either direction on each axis
 * before handing it to the normal fling.
 */
package com.pelrofen.advancedaccount.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedRecyclerView extends RecyclerView {
    public SpeedRecyclerView(Context context) {
        this(context, null);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int maxV = 8000;
        // A velocity of -12000 becomes -8000 and 5000 passes unchanged; zero takes the Math.max
        // branch and stays zero.
        velocityX = velocityX > 0 ? Math.min(velocityX, maxV) : Math.max(velocityX, -maxV);
        velocityY = velocityY > 0 ? Math.min(velocityY, maxV) : Math.max(velocityY, -maxV);
        return super.fling(velocityX, velocityY);
    }
}
