/*
 * Text view that paints its text with a diagonal gradient from black to white across its own
 * bounds.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pelrofen.camcard.R;

public class GradientTextView extends AppCompatTextView {
    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shader is rebuilt only when the bounds change, because the gradient runs from (0,0)
        // to (width,height); a 200x40 view, for example, gets a gradient ending at (200,40). CLAMP
        // keeps the end colors beyond those points.
        if (changed) {
            Shader shader =
                    new LinearGradient(0, 0, getWidth(), getHeight(),
                            ContextCompat.getColor(getContext(), R.color.black),
                            ContextCompat.getColor(getContext(), R.color.white),
                            Shader.TileMode.CLAMP);
            TextPaint paint = getPaint();
            paint.setShader(shader);
        }
    }
}
