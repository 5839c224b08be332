/*
 * Extends ScrollView so that after a drag or fling ends, the scroll position snaps to one of a few
 * fixed stops derived from mDefaultY. onTouchEvent tracks velocity, and on release it either
 * starts a fling, setting mIsFling, or snaps at once. onScrollChanged forwards positions to the
 * listener and, once a fling slows or hits a bound, triggers the same snap. ReboundRunnable
 * animates each snap, reposting itself each animation frame until it reaches its target, and
 * starting a new snap cancels the previous one.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;

public class BlockableScrollView extends ScrollView {
    /**
     * Obtained on the first touch event of a gesture and recycled on release or cancel.
     */
    private VelocityTracker velocityTracker;
    /**
     * Both are in pixels per second, scaled for screen density by initFlingVelocity at
     * construction.
     */
    private int minFlingVelocity, maxFlingVelocity;

    int reboundMessage = -9983761;
    private Interpolator interpolator;
    int scrollOffset = 0;

    Handler handler = new ScrollHandler(this);

    private boolean overScrollEnabled = true;
    ScrollChangeListener scrollListener = null;

    /**
     * 回弹时的单位高度
     */
    private int mDefaultY = 0;

    /**
     * 是否启用回弹
     */
    private boolean mIsBlockEnabled = true;
    /**
     * Set when a release starts a fling and cleared in onScrollChanged when the fling ends, so the
     * snap runs once after the fling instead of on release.
     */
    private boolean mIsFling = false;

    public void setScrollListener(ScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public BlockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFlingVelocity(context);
    }
    public BlockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFlingVelocity(context);
    }

    public BlockableScrollView(Context context) {
        super(context);
        initFlingVelocity(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener sees every change, including those caused by flings and by the rebound
        // animation's scrollTo calls.
        if (null != scrollListener) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        //惯性をキャンセル
        if (mIsFling && (Math.abs(t -  oldt) <= 2 || t >= this.getMeasuredHeight() || t == 0)) {
        	// Reached when a fling moves 2 px or less in one change, reaches the measured height,
        	// or hits the top, e.g. t=300 after oldt=302. The flag is cleared first so the snap
        	// runs only once.
        	Log.i("BlockableScrollView", "t - oldt=" + (t -  oldt));
        	mIsFling = false;
        	blockRebound();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Ignore swipe gestures which originate from the edge.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            // A down event touching a screen edge is refused, so the rest of that gesture is not
            // delivered to this view.
            return false;
        }
        
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event of the gesture is added so the velocity reflects the whole drag.
        velocityTracker.addMovement(ev);
        
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        	final VelocityTracker velocityTracker = this.velocityTracker;
            // Velocity is computed in pixels per second, capped at maxFlingVelocity, before the
            // tracker is recycled.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            // 手指抬起时处理其他
            int initialVelocity = (int) velocityTracker.getYVelocity();
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            // reboundMessage goes to the handler 10 ms after every release or cancel, whichever
            // branch follows.
            handler.sendMessageDelayed(handler.obtainMessage(reboundMessage), 10);
            // 手指抬起时依然是滚动状态继续滚动
            if (Math.abs(initialVelocity) > minFlingVelocity && getChildCount() > 0
                    && (Math.abs(initialVelocity) > minFlingVelocity)) {
            	// A release faster than minFlingVelocity with content present starts a fling. The
            	// sign is flipped because an upward finger motion gives negative velocity but must
            	// scroll down. Returning true keeps ScrollView from handling the release as well.
            	Log.i("BlockableScrollView", "initialVelocity=" + initialVelocity);
            	mIsFling = true;
                fling(-initialVelocity);
                return true;
            } else if (!mIsFling) {
            	// A slow release outside a fling snaps at once. If blockRebound starts a snap the
            	// event is consumed; otherwise ScrollView handles it normally.
            	Log.i("BlockableScrollView", "mIsFling=" + mIsFling);
            	if (blockRebound()) {
            		return true;
            	}
            }
        }
        return super.onTouchEvent(ev);
    }

    private void initFlingVelocity(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Picks a snap target from the current scrollY and animates to it over 200 ms after a 200 ms
     * delay, returning true only when an animation was requested. Outside the zone (t at or below
     * 0, or at or past the upper bound) nothing moves.
     */
    private boolean blockRebound() {
        if (mIsBlockEnabled == false) {
            return false;
        }
        Log.i("BlockableScrollView", "doBlockRebound");

        int t = getScrollY();
        Log.i("BlockableScrollView", "lastY:" + t + " mDefaultY:" + mDefaultY);
        // When Util.getOrientation returns 2, the zone ends at mDefaultY and splits at 1/2 and
        // 3/4. For example, with mDefaultY=400, t=150 goes to 0, t=250 to 400, and t=350 to 800
        // minus the toolbar height.
        if (Util.getOrientation(getContext()) == 2) {
            if (t > 0 && t < mDefaultY) {
                if (t <= mDefaultY / 2) {
                    smoothScrollTo(0, 200, 200, null);
                    return true;
                } else if (t > mDefaultY / 2 && t <= mDefaultY * 3 / 4) {
                    smoothScrollTo(mDefaultY, 200, 200, null);
                    return true;
                } else if (t > mDefaultY * 3 / 4) {
                    // The third stop is two units down, pulled back by the toolbar height when the
                    // context is an ActionBarActivity, else exactly 2 × mDefaultY.
                    int offSet = 0;
                    Context context = getContext();
                    if (context instanceof ActionBarActivity) {
                        offSet = ((ActionBarActivity) context).getToolbar().getHeight();
                    }
                    smoothScrollTo(mDefaultY * 2 - offSet, 200, 200, null);
                    return true;
                }
            }
        } else {
            // Otherwise the zone runs to 2 × mDefaultY with splits at 1/2 and 3/2. For example,
            // with mDefaultY=400, t=150 goes to 0, t=500 to 400, and t=700 to 800 minus the
            // toolbar height.
            if (t > 0 && t < 2 * mDefaultY) {
                if (t <= mDefaultY / 2) {
                    smoothScrollTo(0, 200, 200, null);
                    return true;
                } else if (t > mDefaultY / 2 && t <= mDefaultY * 3 / 2) {
                    smoothScrollTo(mDefaultY, 200, 200, null);
                    return true;
                } else if (t > mDefaultY * 3 / 2) {
                    int offSet = 0;
                    Context context = getContext();
                    if (context instanceof ActionBarActivity) {
                        offSet = ((ActionBarActivity) context).getToolbar().getHeight();
                    }
                    smoothScrollTo(mDefaultY * 2 - offSet, 200, 200, null);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // With overScrollEnabled false, both overscroll limits become 0, so the content cannot be
        // pulled past its ends.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, overScrollEnabled ? maxOverScrollX : 0, overScrollEnabled ? maxOverScrollY
                : 0, isTouchEvent);
    }

    /**
     * Implemented by callers of setScrollListener; onScrollChanged receives the same four values
     * as the view's own callback.
     */
    public interface ScrollChangeListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
        public void onRebound(int lastY);
    }
    /**
     * 
     * @param delay 延迟多久开始执行
     * @param duration 执行的时间
     */
    public void smoothScrollTo(int endY, long duration, long delay, ScrollEndListener listener) {
        // Any running rebound is cancelled first, even when no new one starts because the view is
        // already at endY, so two animations never compete.
        if (null != reboundAnimator) {
            reboundAnimator.cancel();
        }
        int curY = getScrollY();
        if (curY != endY) {
            // One AccelerateInterpolator with factor 2 is created lazily and shared by all later
            // rebounds.
            if (null == interpolator) {
                interpolator = new AccelerateInterpolator(2f);
            }
            reboundAnimator = new ReboundRunnable(curY, endY, duration);
            if (delay > 0) {
                postDelayed(reboundAnimator, delay);
            } else {
                post(reboundAnimator);
            }
        }
    }

    ReboundRunnable reboundAnimator = null;

    /**
     * Animates scrollY from startY to endY. The first run only records the start time. Each later
     * run sets the position from the elapsed time and reposts itself on the next animation frame
     * until endY is reached or cancel is called.
     */
    final class ReboundRunnable implements Runnable {
        private boolean running = true;
        private final int startY, endY;
        private final Interpolator interpolator;
        private final long duration;
        private long startTime = -1;
        private int currentY = -1;

        public ReboundRunnable(int from, int to, long duration) {
            this.startY = from;
            this.endY = to;
            this.interpolator = BlockableScrollView.this.interpolator;
            this.duration = duration;
        }

        public void cancel() {
            this.running = false;
            removeCallbacks(this);
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // progress in 0...1000
                long normalTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                // With duration 200 and 100 ms elapsed, progress is 500, so base is 0.5 and the
                // interpolation is 0.5^4 = 0.0625. From 0 to 400 the delta is round(-25), so
                // currentY = 25. Clamping at 1000 makes the last frame land exactly on endY.
                long normalizedTime = Math.max(Math.min(normalTime, 1000), 0);
                float base = (float) normalizedTime / 1000;
                int deltaValue = Math.round((startY - endY) * interpolator.getInterpolation(base));
                currentY = startY - deltaValue;
                scrollTo(0, currentY);
            }
            
            // Stops once currentY equals endY or cancel has cleared running; otherwise the next
            // frame continues the animation.
            if (running && endY != currentY) {
                androidx.core.view.ViewCompat.postOnAnimation(BlockableScrollView.this, this);
            }
        }
    }

    public interface ScrollEndListener {
    }
}
