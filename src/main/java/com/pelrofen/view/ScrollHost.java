package com.pelrofen.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A header over scrolling content that shrinks from its full height to its small height as the
 * content is scrolled up, and grows back as it is scrolled down to the top. Listeners hear the
 * fraction of the shrinkable part still shown (1 full, 0 small) and whether any of it shows.
 */
public class ScrollHost {

    public interface PercentListener {
        void onPercentChanged(float percent);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private final LinearLayout rootView;
    private final View headerView;
    private final int minHeight;
    /** The pixels the header can shrink by. */
    int maxOffset;
    /** 0 with the header at full height, down to -maxOffset at its small height. */
    int offset = 0;
    /** Scroll pending against the header (a scroll view's over-scroll). */
    int pendingDelta = 0;
    /** The scroll view's last scroll position. */
    int lastScrollY = 0;
    private boolean atTop = true;
    private PercentListener percentListener;
    private VisibilityListener visibilityListener;

    /** The content and header layouts, the header's full and small heights in dp. */
    public ScrollHost(Activity activity, int contentLayout, int headerLayout, int maxHeightDp, int minHeightDp) {
        float density = activity.getResources().getDisplayMetrics().density;
        minHeight = (int) (minHeightDp * density);
        maxOffset = (int) (maxHeightDp * density) - minHeight;
        LayoutInflater inflater = LayoutInflater.from(activity);
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        headerView = inflater.inflate(headerLayout, rootView, false);
        rootView.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                minHeight + maxOffset));
        View content = inflater.inflate(contentLayout, rootView, false);
        rootView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        View list = content.findViewById(android.R.id.list);
        if (list instanceof ListView) {
            new ListViewScrollListener((ListView) list).setCallback(new HostCallbackAdapter(this));
        } else if (content instanceof NotifyingScrollView) {
            ((NotifyingScrollView) content).setScrollListener(new ScrollListenerBridge(this));
        }
    }

    public View getContentView() {
        return rootView;
    }

    public void setPercentListener(PercentListener listener) {
        percentListener = listener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * The content moved by dy pixels (negative: scrolled up); the header follows within its range,
     * and grows only while the content is at its top.
     */
    void onScroll(int dy) {
        if (dy > 0 && !atTop) {
            return;
        }
        int next = Math.max(-maxOffset, Math.min(0, offset + dy));
        if (next == offset) {
            return;
        }
        offset = next;
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = minHeight + maxOffset + offset;
        headerView.setLayoutParams(params);
        if (percentListener != null) {
            percentListener.onPercentChanged(maxOffset == 0 ? 1f : (maxOffset + offset) / (float) maxOffset);
        }
    }

    /** Whether the content is at its top (only then may the header grow to full height). */
    void checkTop(boolean top) {
        atTop = top;
    }

    /** The scrolling stopped: listeners hear whether the shrinkable part still shows. */
    void postActive() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(offset > -maxOffset);
        }
    }

    static void updateOffset(ScrollHost host, int dy) {
        host.onScroll(dy);
    }

    static void updateFlag(ScrollHost host, boolean top) {
        host.checkTop(top);
    }

    static void onScrollEnd(ScrollHost host) {
        host.postActive();
    }
}
