/*
 * Holds the state shared by a horizontal card strip. attachTo registers a scroll listener that
 * tracks the offset and rescales cards, posts a setup task that measures widths once the view is
 * laid out, and attaches the snap helper. The listener and the setup task read and write these
 * package-private fields directly.
 */
package com.pelrofen.advancedaccount.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class CardScaleHelper {
    RecyclerView recyclerView;
    Context context;
    int recyclerWidth, edgeOffset, itemWidth;  // px
    /**
     * Running sum of horizontal scroll in px, built from each onScrolled dx and starting at zero.
     */
    int scrollOffset;
    int currentPosition, itemCount;
    float minScale = 0.75f;
    int spacingDp = 30;
    CardLinearSnapHelper snapHelper = new CardLinearSnapHelper();
    OnPositionChangedListener positionListener;

    public CardScaleHelper(OnPositionChangedListener listener) {
        this.positionListener = listener;
    }

    public void attachTo(RecyclerView recyclerView, int itemCount) {
        this.itemCount = itemCount;
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();

        // 滑动时的状态回调，主要用于放大缩小
        recyclerView.addOnScrollListener(new ScrollStateListener(this, recyclerView));
        // view准备好后计算左右边距和item宽度， snap到起始位置
        this.recyclerView.post(new SnapSetupRunnable(this));
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Affects the first scroll only if called before the posted setup task runs, since that task
     * reads this value.
     */
    public void setCurrentPosition(int pos) {
        this.currentPosition = pos;
    }

    public interface OnPositionChangedListener  {
        void onPositionChanged(int pos);
    }
}
