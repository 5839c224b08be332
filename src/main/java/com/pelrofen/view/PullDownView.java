/*
 * Vertical pull-to-refresh container: it stacks a header loading view, its own children and a
 * footer loading view, and rests scrolled down by the header height so the header is out of sight.
 * dispatchTouchEvent refreshes the pull permissions from the Validatable and feeds a
 * GestureDetector whose onScroll moves the content at half the finger's speed; once a drag is
 * claimed, the children get ACTION_CANCEL. On release snapToBounds starts a Scroller animation
 * that computeScroll drives frame by frame. An unfixed header snap then queues a delayed message
 * on PullDownHandler, and restoreHeader jumps back to the rest position.
 */
package com.pelrofen.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pelrofen.BCRLite.R;

public class PullDownView extends FrameLayout implements GestureDetector.OnGestureListener {

    private static final int ANIMATION_SCROLL_DURATION_MS = 200;

    private Context context;

    View headerView, footerView;

    int headerHeight, footerHeight;

    private Scroller scroller;

    private GestureDetector gestureDetector;

    /**
     * Requested visibilities. dispatchTouchEvent only acts on them when they are VISIBLE, and then
     * shows the view only if it is not fixed.
     */
    private int footerVisibility = View.INVISIBLE, headerVisibility = View.INVISIBLE;

    private boolean viewsAdded = false;

    /**
     * Recomputed on each touch that is handled: canPullDown comes from stateChecker (false when
     * none is set), and canPullUp is reset to false. onTouchEvent sets them again on release.
     */
    private boolean canPullDown = false, canPullUp = false;

    private boolean isDragDown = false;

    /**
     * Set when a snap of an unfixed header or footer starts, so that computeScroll posts the
     * delayed reset once the animation has ended.
     */
    private boolean pendingReset = false;

    /**
     * While this is false, dispatchTouchEvent reports every touch as consumed without handling it.
     * snapToBounds clears it and computeScroll restores it from the Scroller.
     */
    private boolean scrollFinished = true;

    /**
     * 0 after a header snap and 1 after a footer snap.
     */
    int scrollDirection;

    private boolean initialScrolled = false;

    /**
     * A fixed loading view (the default) always snaps back to the rest position instead of being
     * held open.
     */
    private boolean headerFixed = true, footerFixed = true;

    private Handler resetHandler;

    /**
     * Stops a second reset message from being queued before restoreHeader clears the flag.
     */
    boolean resetPending = false;

    private Validatable stateChecker;

    /**
     * Delay in milliseconds before computeScroll's reset message reaches resetHandler.
     */
    private static int scrollDelay = 400;

    Action listener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller runs, each frame moves to its current offset and asks for another
        // redraw, which calls computeScroll again.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (pendingReset) {
            pendingReset = false;
            if (!resetPending) {
                resetPending = true;
                if (resetHandler.hasMessages(0)) {
                    resetHandler.removeMessages(0);
                }
                resetHandler.sendMessageDelayed(resetHandler.obtainMessage(0), scrollDelay);
            }
        }
        // Lets dispatchTouchEvent accept touches again once the animation has finished.
        scrollFinished = scroller.isFinished();
    }

    public PullDownView(Context context) {
        this(context, null);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new AccelerateInterpolator());
        gestureDetector = new GestureDetector(this);
        resetHandler = new PullDownHandler(this);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The two loading views are added only once: the header at index 0 and the footer after
        // all children, so together they wrap the content.
        if (!viewsAdded) {
            View headerView = inflate(context, R.layout.loading_view, null);
            View footerView = inflate(context, R.layout.loading_view, null);
            addView(headerView, 0, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            addView(footerView, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            viewsAdded = true;
        }
        // Stacks the non-GONE children top to bottom at their measured heights. For example, a 100
        // px header, 800 px content and 100 px footer are placed at 0, 100 and 900.
        int scrollY = 0;
        int viewGroupCount = getChildCount();
        for (int i = 0; i < viewGroupCount; i++) {
            View childView = getChildAt(i);
            int childHeight = childView.getMeasuredHeight();
            int visibility = childView.getVisibility();
            if (visibility != GONE) {
                int childWidth = childView.getMeasuredWidth();
                childView.layout(0, scrollY, childWidth, scrollY + childHeight);
                scrollY += childHeight;
            }
        }
        // Each layout hides both loading views again.
        headerView = getChildAt(0);
        footerView = getChildAt(getChildCount() - 1);
        headerView.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);
        headerHeight = headerView.getHeight();
        footerHeight = footerView.getHeight();

        // The first time the header has a height, the view scrolls past it so the content starts
        // at the top. scrollY == headerHeight is the rest position that the other methods compare
        // against.
        if (!initialScrolled && headerHeight != 0) {
            initialScrolled = true;
            scrollTo(0, headerHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = true;
        // During a snap animation no touch reaches the detector or the children.
        if (scrollFinished) {
            canPullDown = stateChecker != null ? stateChecker.isValid() : false;
            canPullUp = false;
            if (headerVisibility == View.VISIBLE) {
                if (!headerFixed) {
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.INVISIBLE);
                }
            }
            if (footerVisibility == View.VISIBLE) {
                if (!footerFixed) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.INVISIBLE);
                }
            }
            // On release the view snaps first, and the children still receive the UP event.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                snapToBounds();
                b = super.dispatchTouchEvent(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancel only snaps; the children do not receive it.
                snapToBounds();
            } else {
                // The detector returns true when onScroll moved this view. The children then get
                // ACTION_CANCEL instead of the move, so they drop their own gesture.
                if (gestureDetector.onTouchEvent(ev)) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    b = super.dispatchTouchEvent(ev);
                } else {
                    b = super.dispatchTouchEvent(ev);
                }
            }
        }
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // This receives touches that no child consumed. On release it flags which side is pulled
        // past rest and snaps. It always returns true so that the rest of the gesture keeps
        // arriving.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (getScrollY() - headerHeight < 0) {
                canPullDown = true;
            }
            if (getScrollY() > footerHeight) {
                canPullUp = true;
            }
            snapToBounds();
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops a running snap where it is.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector's distanceY is the previous position minus the current one, so a
        // positive value means the finger moved up and scrollY grows.
        isDragDown = distanceY > 0;
        // Footer branch, taken when canPullUp holds and the view is either scrolling forward or
        // still past the rest position. On the way back it never goes below headerHeight.
        if ((isDragDown && canPullUp) || (!isDragDown && getScrollY() - headerHeight > 0 && canPullUp)) {
            // Half the finger's travel is applied as resistance. Truncation can give 0, so at
            // least one pixel in the move's direction is used.
            int distance = (int) (distanceY * 0.5);
            if (distance == 0) {
                distance = distanceY > 0 ? 1 : -1;
            }
            int toScroll = getScrollY() + distance;
            if (toScroll < headerHeight && !isDragDown) {
                distance = headerHeight - getScrollY();
            }
            scrollBy(0, distance);
            return true;
        } else if ((!isDragDown && canPullDown) || (isDragDown && getScrollY() - headerHeight < 0
                && canPullDown)) {
            int distance = (int) (distanceY * 0.5);
            if (distance == 0) {
                distance = distanceY > 0 ? 1 : -1;
            }
            int toScroll = getScrollY() + distance;
            // Clamped so that pushing back stops at rest. From scrollY 85, distanceY 40 gives 20
            // and a target of 105, which is clamped to 15, ending at scrollY 100.
            if (toScroll > headerHeight) {
                distance = headerHeight - getScrollY();
            }
            scrollBy(0, distance);
            return true;
        }
        // Returning false lets the event pass on to the children unchanged.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    final void snapToBounds() {
        // The header is pulled into view. When unfixed, an invisible header scrolls back to rest
        // and a visible one opens fully to scrollY 0; only one of the two startScroll calls
        // applies, because visibility does not change between them.
        if (this.getScrollY() - headerHeight < 0) {
            if (!headerFixed) {
                if (headerView.getVisibility() == View.INVISIBLE) {
                    scroller.startScroll(0, getScrollY(), 0, headerHeight - getScrollY(),
                            ANIMATION_SCROLL_DURATION_MS);
                }
                if (headerView.getVisibility() == View.VISIBLE) {
                    scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(),
                            ANIMATION_SCROLL_DURATION_MS);
                }
                // Marks this as a header snap and blocks touches until computeScroll sees the end
                // of the animation and queues the reset.
                scrollDirection = 0;
                pendingReset = true;
                scrollFinished = false;
            } else {
                // A fixed header always returns to the rest position.
                scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY() + headerHeight,
                        ANIMATION_SCROLL_DURATION_MS);
            }
            postInvalidate();
        }
        // Past footerHeight: an unfixed visible footer animates to 2 * footerHeight, while an
        // invisible or fixed one animates to footerHeight.
        if (getScrollY() > footerHeight) {
            if (!footerFixed) {
                if (footerView.getVisibility() == View.INVISIBLE) {
                    scroller.startScroll(0, getScrollY(), 0, footerHeight - getScrollY(),
                            ANIMATION_SCROLL_DURATION_MS);
                }
                if (footerView.getVisibility() == View.VISIBLE) {
                    scroller.startScroll(0, getScrollY(), 0, footerHeight - getScrollY()
                            + footerHeight, ANIMATION_SCROLL_DURATION_MS);
                }
                scrollDirection = 1;
                pendingReset = true;
                scrollFinished = false;
            } else {
                scroller.startScroll(0, getScrollY(), 0, footerHeight - getScrollY(),
                        ANIMATION_SCROLL_DURATION_MS);
            }
            postInvalidate();
        }
        isDragDown = false;
    }

    /**
     * Takes effect at the next snap.
     */
    public final void setFooterFixed(boolean footerFixedStatus) {
        this.footerFixed = footerFixedStatus;
    }

    public final void setHeaderFixed(boolean headerFixedStatus) {
        this.headerFixed = headerFixedStatus;
    }

    /**
     * true stores VISIBLE and false stores INVISIBLE. The value is applied now if the header
     * exists, but each layout and each touch decide again what is shown.
     */
    public final void setHeaderHidden(boolean headerHiddenStatus) {
        headerVisibility = headerHiddenStatus ? View.VISIBLE : View.INVISIBLE;
        if (headerView != null) {
            headerView.setVisibility(headerVisibility);
        }
    }

    /**
     * Its isValid() result decides, on every touch, whether the header may be pulled.
     */
    public final void setStateChecker(Validatable stateChecker) {
        this.stateChecker = stateChecker;
    }

    public final void setListener(Action listener) {
        this.listener = listener;
    }

    /**
     * Programmatic header snap with the same targets as snapToBounds, even from the rest position.
     * headerView is assigned in onLayout, so this needs a completed layout.
     */
    public final void showHeader() {
        if (!headerFixed) {
            if (headerView.getVisibility() == View.INVISIBLE) {
                scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY() + headerHeight,
                        ANIMATION_SCROLL_DURATION_MS);
            }
            if (headerView.getVisibility() == View.VISIBLE) {
                scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(),
                        ANIMATION_SCROLL_DURATION_MS);
            }
            scrollDirection = 0;
            pendingReset = true;
            scrollFinished = false;
        } else {
            scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY() + headerHeight,
                    ANIMATION_SCROLL_DURATION_MS);
        }
        postInvalidate();
    }

    public final int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Jumps to the rest position without animation and clears resetPending, so the next snap can
     * queue another reset.
     */
    public void restoreHeader() {
        scrollTo(0, headerHeight);
        resetPending = false;
        postInvalidate();
    }
}
