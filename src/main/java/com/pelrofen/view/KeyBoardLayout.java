package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The card editor's root layout. It tells its listener when the soft keyboard opens or closes: the
 * window shrinks the layout by the keyboard's height when it opens and gives it back when it
 * closes, so a height change of more than a quarter of the old height counts as the keyboard.
 */
public class KeyBoardLayout extends RelativeLayout {

    /** Told when the soft keyboard opens (true) or closes (false). */
    public interface KeyboardListener {
        void onKeyboardStateChanged(boolean visible);
    }

    private KeyboardListener listener;

    public KeyBoardLayout(Context context) {
        super(context);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyBoardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        int threshold = oldh / 4;
        if (oldh - h > threshold) {
            listener.onKeyboardStateChanged(true);
        } else if (h - oldh > threshold) {
            listener.onKeyboardStateChanged(false);
        }
    }
}
