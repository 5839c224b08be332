/*
 * A ListView that paints a half-transparent strip of a drawable along its right edge, drawn over
 * the list contents on each draw pass.
 */
package com.pelrofen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;

public class EdgeListView extends ListView {
    Drawable backgroundDrawable;

    public EdgeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBackground();
    }

    void loadBackground() {
        this.backgroundDrawable = this.getResources().getDrawable(R.drawable.ic_bg_group_list);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super.draw puts the strip on top of the rows.
        super.draw(canvas);
        if (this.backgroundDrawable != null) {
            // Alpha 128 of 255 is about half opacity; the bounds cover the rightmost 20 pixels,
            // e.g. x 700 to 720 on a list 720 pixels wide.
            this.backgroundDrawable.setAlpha(128);
            this.backgroundDrawable.setBounds(this.getWidth() - 20, 0, this.getWidth(), this.getHeight());
            this.backgroundDrawable.draw(canvas);
        }

    }

    public EdgeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBackground();
    }
}
