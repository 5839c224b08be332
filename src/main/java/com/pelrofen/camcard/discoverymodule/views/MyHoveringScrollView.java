/*
 * A FrameLayout that hosts a ScrollViewWithInfiniteLoopGallery and a piece of content that hovers
 * at the top once the user scrolls past its slot. Each step runs as a task posted to the view's
 * queue. Setup is posted from every constructor, attachHoverContainer finds the container, and
 * each scroll change posts one move task. The tasks run in the order they were posted, and each
 * one returns early until the step before it has set the fields it needs.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MyHoveringScrollView extends FrameLayout implements ScrollViewWithInfiniteLoopGallery.ScrollListener {
    /**
     * Set to true once the container's height has been pinned to its content's measured height.
     */
    boolean heightFixed;
    int hoverOffset;
    ViewGroup hoverContainer;
    View content;
    ViewGroup scrollContent;

    public MyHoveringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();
    }

    public MyHoveringScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public MyHoveringScrollView(Context context) {
        super(context,null, 0);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyHoveringScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void initViews() {
        post(new HoverSetupTask(this));
    }

    public void updateHover(int scrollY) {
        post(new HoverScrollTask(this, scrollY));
    }

    public void attachHoverContainer(int containerId) {
        post(new HoverContainerTask(this, containerId));
    }


    public boolean isHeightFixed() {
        return heightFixed;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        updateHover(t);
    }
}
