package com.global.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the global view library's ring banner (not served): it shows one picture of its
 * list at a time and a tap turns to the next one, round the ring, telling the index callback.
 */
public class RingCircleView extends FrameLayout {

    /** Told the index of the picture that comes to the front. */
    public interface IndexChangeCallback {
        void onIndexChanged(int index);
    }

    private final ImageView image;
    private int[] pictures = new int[0];
    private int index;
    private IndexChangeCallback callback;

    public RingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (pictures.length > 0) {
                show((index + 1) % pictures.length);
            }
        });
    }

    public void setIndexChangeCallback(IndexChangeCallback callback) {
        this.callback = callback;
    }

    /** The pictures of the ring; the first one shows. */
    public void setPictures(int[] pictures) {
        this.pictures = pictures;
        if (pictures.length > 0) {
            show(0);
        }
    }

    void show(int i) {
        index = i;
        image.setImageResource(pictures[i]);
        if (callback != null) {
            callback.onIndexChanged(i);
        }
    }
}
