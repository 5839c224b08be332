/*
 * Lays out a side bar child and a content child side by side and slides the side bar horizontally
 * between fully open (left edge at 0) and fully closed (left edge at minus its width), with the
 * content following its right edge. A drag is detected in onInterceptTouchEvent, followed in
 * onTouchEvent through moveTo, and released through finishDrag. finishDrag picks a direction and
 * starts a constant-acceleration animation that DrawerHandler steps every 16 ms via doAnimation,
 * until the position passes a full side bar width and settles in expand or collapse. While a drag
 * or animation runs, prepareContent hides the content and dispatchDraw paints its drawing cache
 * instead. The expanded flag drives onMeasure and onLayout; expand and collapse update it and
 * notify the DrawerListener.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import com.pelrofen.camcard.SidebarStyle;

public class SidebarDrawer extends ViewGroup {

    private int sideBarId;
    private final int contentId;
    private View sideBarView;
    private View contentView;
    private final Rect sideBarHitRect = new Rect();
    private final Rect dirtyRect = new Rect();
    /**
     * Size from onSizeChanged; prepareContent lays the content out at this size and moveTo uses
     * the height when placing the side bar.
     */
    int drawerWidth;
    int drawerHeight;
    int sideBarWidth;
    /**
     * Subtracted from the drawer size when prepareContent measures the content; onSizeChanged
     * resets both to 0.
     */
    int translationX;
    int translationY;
    private boolean tracking;
    /**
     * When true, onInterceptTouchEvent never intercepts and onTouchEvent consumes every event
     * without acting on it.
     */
    private boolean locked;
    private boolean expanded;
    private VelocityTracker velocityTracker;

    private final int maxFlingVelocityPx;

    /**
     * Distance from the side bar's left edge to the finger when the drag began, so moveTo(x -
     * touchOffset) keeps the grabbed point under the finger.
     */
    private int touchOffset;

    private int baseOffset;
    private float lastX;
    private float downX;
    private float downY;
    private int activePointerId;
    private final int touchSlopPx;

    private final int animAccelerationPx;
    private final int flingThresholdPx;

    private final int settleDistancePx;

    private final int maxVelocityUnitsPx;

    /**
     * uptimeMillis of the last animation step and of the next scheduled one; the next advances in
     * fixed 16 ms steps while elapsed time is measured from the last.
     */
    long lastFrameTime;
    long nextFrameTime;
    boolean animating;
    /**
     * Animation state used by doAnimation: side bar left in pixels, velocity in pixels per second
     * and acceleration in pixels per second squared.
     */
    float position;
    float velocity;
    float acceleration;
    final Handler animHandler = new DrawerHandler(this);

    DrawerListener listener;

    public SidebarDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SidebarDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute index 0 is the side bar id, 1 the content id and 2 the initial expanded state
        // (default true); a missing id throws at once.
        TypedArray a = context.obtainStyledAttributes(attrs,
                SidebarStyle.SidebarDrawer, defStyle, 0);

        expanded = a.getBoolean(2, true);

        int contentId = a.getResourceId(1, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException(
                    "The content attribute is required and must refer to a valid child.");
        }

        int sideBarId = a.getResourceId(0, 0);
        if (sideBarId == 0) {
            throw new IllegalArgumentException(
                    "The sideBar attribute is required and must refer to a valid child.");
        }

        this.sideBarId = sideBarId;
        this.contentId = contentId;

        final float density = getResources().getDisplayMetrics().density;
        final float mapUnitDensity = density;

        // Each dp value is converted with round-to-nearest: at density 2.0, 200 becomes (int)
        // 400.5 = 400 px for flingThresholdPx and 2000 becomes 4000 for animAccelerationPx.
        touchSlopPx = (int) (6 * density + .5f);
        settleDistancePx = (int) (100 * density + .5f);
        maxFlingVelocityPx = (int) (150 * density + .5f);
        flingThresholdPx = (int) (200 * density + .5f);
        animAccelerationPx = (int) (2000 * mapUnitDensity + .5f);
        maxVelocityUnitsPx = (int) (1000 * mapUnitDensity + .5f);

        a.recycle();

        setAlwaysDrawnWithCacheEnabled(false);
    }

    /**
     * When collapsed, seeds the animation values, positions the side bar from them (moveTo clamps
     * to -sideBarWidth..0) and marks animating without posting a frame; finishDrag later
     * overwrites position and velocity and posts the first frame. When expanded, stops any running
     * animation and places the side bar at startX.
     */
    private void beginDrag(int startX) {
        tracking = true;
        velocityTracker = VelocityTracker.obtain();

        final boolean expanded = this.expanded;
        if (!expanded) {
            acceleration = animAccelerationPx;
            velocity = flingThresholdPx;
            position = baseOffset + (getWidth() - sideBarWidth);

            moveTo((int) position);

            animating = true;

            animHandler.removeMessages(1000);
            nextFrameTime = (lastFrameTime = SystemClock.uptimeMillis()) + 16;
            animating = true;

        } else {
            if (animating) {
                animating = false;
                animHandler.removeMessages(1000);
            }

            moveTo(startX);
        }

    }

    /**
     * Chooses the settle direction. Example at density 2 (threshold 400) with a 300 px side bar:
     * expanded, released at -200 with velocity 100, -200 < -150 and 100 < 400, so it closes. fling
     * forces closing when expanded and opening when collapsed.
     */
    private void finishDrag(int finalX, float finalVel, boolean fling) {
        position = finalX;
        velocity = finalVel;

        if (this.expanded) {
            if (fling || (finalVel < -flingThresholdPx)
                    || ((finalX < -sideBarWidth / 2) && (finalVel < flingThresholdPx))) {

                acceleration = -animAccelerationPx;
                // Velocity pointing against the chosen acceleration is zeroed so the animation
                // never starts by moving the wrong way.
                if (finalVel > 0) {
                    velocity = 0;
                }
            } else {
                acceleration = animAccelerationPx;
                if (finalVel < 0) {
                    velocity = 0;
                }
            }
        } else {
            if (fling || ((finalVel > flingThresholdPx)
                    || ((finalX > -sideBarWidth / 2) && (finalVel > -flingThresholdPx)))) {

                acceleration = animAccelerationPx;
                if (finalVel < 0) {
                    velocity = 0;
                }
            } else {
                acceleration = -animAccelerationPx;
                if (finalVel > 0) {
                    velocity = 0;
                }
            }
        }

        // The first frame is posted 16 ms ahead; removing pending 1000 messages first leaves a
        // single frame chain.
        nextFrameTime = (lastFrameTime = SystemClock.uptimeMillis()) + 16;
        animating = true;

        animHandler.removeMessages(1000);
        animHandler.sendMessageAtTime(animHandler.obtainMessage(1000), nextFrameTime);

        // Ending the drag here releases the tracker obtained in beginDrag.
        tracking = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // Advances the fling animation by one frame.
    private void doAnimation() {
        if (animating) {
            final long now = SystemClock.uptimeMillis();
            // Uses measured elapsed time, so a late frame moves further: with velocity and
            // acceleration both 2000, a 16 ms step adds 2000*0.016 + 0.5*2000*0.016² ≈ 32.26 px
            // and raises velocity to 2032.
            final float secs = (now - lastFrameTime) / 1000.0F;
            final float oldPosition = position;
            final float oldVelocity = velocity;
            final float accel = acceleration;
            position = oldPosition + oldVelocity * secs + 0.5F * accel * secs * secs;
            velocity = secs * accel + oldVelocity;
            lastFrameTime = now;
            // Settling waits until position passes a full side bar width either way; meanwhile
            // moveTo clamps to -sideBarWidth..0, so on opening the bar rests at 0 until position
            // exceeds sideBarWidth.
            if (position < -sideBarWidth) {
                animating = false;
                collapse();
            } else if (position > sideBarWidth) {
                animating = false;
                expand();
            } else {
                moveTo((int) position);
                // Frames keep a fixed 16 ms schedule from nextFrameTime rather than from now.
                nextFrameTime += 16L;
                animHandler.sendMessageAtTime(animHandler.obtainMessage(1000), nextFrameTime);
            }
        }
    }

    /**
     * Places the side bar's left edge. -10001 lays it fully open at 0 and -10002 fully closed at
     * -sideBarWidth, both making the content visible and redrawing everything; other values are
     * clamped to -sideBarWidth..0.
     */
    final void moveTo(int position) {
        final View sideBarView = this.sideBarView;
        if (position == -10001) {

            sideBarView.layout(0, 0, sideBarWidth, drawerHeight);
            contentView.setVisibility(View.VISIBLE);
            invalidate();

        } else if (position == -10002) {
            sideBarView.offsetLeftAndRight(-40);
            sideBarView.layout(-sideBarWidth, 0, 0, drawerHeight);
            contentView.setVisibility(View.VISIBLE);
            invalidate();
        } else {
            if (position > 0)
                position = 0;
            if (position < -sideBarWidth)
                position = -sideBarWidth;

            // Only the area touched by the move is redrawn: the new side bar rect, that rect
            // shifted back by deltaX (its old place) and the content strip beside the old right
            // edge. Example: left -100 moving to -60 gives deltaX 40, so the old rect starts at
            // -100.
            int deltaX = position - sideBarView.getLeft();
            if (deltaX < -sideBarWidth) {
                deltaX = -sideBarWidth + 10;
            }
            sideBarView.layout(position, 0, position + sideBarWidth, drawerHeight);

            final Rect hitRect = sideBarHitRect;
            final Rect dirtyRect = this.dirtyRect;
            sideBarView.getHitRect(hitRect);
            dirtyRect.set(hitRect);
            dirtyRect.union(hitRect.left - deltaX, hitRect.top, hitRect.right - deltaX, hitRect.bottom);
            dirtyRect.union(hitRect.right - deltaX, 0, hitRect.right - deltaX + contentView.getWidth(),
                    getHeight());
            invalidate(dirtyRect);
        }
    }

    /**
     * Skipped while animating so a running animation keeps its cache. Otherwise it measures and
     * lays out the content at drawer size, runs pre-draw listeners, builds the drawing cache and
     * hides the content; dispatchDraw paints the cache during drags, and moveTo's fixed positions
     * make the content visible again.
     */
    private void prepareContent() {
        if (animating)
            return;

        final View content = contentView;

        final int sideBarWidth = sideBarView.getWidth();

        content.measure(MeasureSpec.makeMeasureSpec(drawerWidth - translationX, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(drawerHeight - translationY, MeasureSpec.EXACTLY));
        content.layout(0, 0, drawerWidth, drawerHeight);

        ViewTreeObserver vto = content.getViewTreeObserver();
        vto.dispatchOnPreDraw();
        content.buildDrawingCache();
        content.setVisibility(View.GONE);
    }

    /**
     * Snaps closed, drops the content cache, and notifies the listener only on a real state
     * change, so repeated calls report once.
     */
    final void collapse() {
        moveTo(-10002);

        contentView.destroyDrawingCache();

        if (expanded) {
            expanded = false;
            if (listener != null) {
                listener.onDrawerClosed();
            }
        }
    }

    /**
     * Snaps open; as in collapse, the listener hears only a real state change.
     */
    final void expand() {
        moveTo(-10001);
        contentView.setVisibility(View.VISIBLE);

        if (!expanded) {
            expanded = true;
            if (listener != null) {
                listener.onDrawerOpened();
            }
        }
    }

    /**
     * Animates from the current side bar left with an initial speed of animAccelerationPx toward
     * the other state; fling=true makes finishDrag take that direction whatever the position. Only
     * opening sends the accessibility event.
     */
    public final void toggle() {
        if (!expanded) {
            prepareContent();

            final int initialX = sideBarView.getLeft();

            beginDrag(initialX);
            finishDrag(initialX, animAccelerationPx, true);

            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        } else {
            prepareContent();

            final int initialX = sideBarView.getLeft();

            beginDrag(initialX);
            finishDrag(initialX, -animAccelerationPx, true);
        }
    }
    
    public final void setOnDrawerListener(DrawerListener l) {
        listener = l;
    }

    /**
     * Jumps open without animation; requestLayout lets onMeasure and onLayout apply the new
     * expanded state, which narrows the content by the side bar width.
     */
    public final void open() {
        expand();
        invalidate();
        requestLayout();

        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Jumps closed without animation; the relayout gives the content the full width again.
     */
    public final void close() {
        collapse();
        invalidate();
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Content is drawn first and the side bar last, so the bar overlaps it. During a drag or
        // animation the content's cache bitmap is drawn at the side bar's right edge so it slides
        // with the bar; without a cache the content is drawn live through a translated canvas.
        final long drawingTime = getDrawingTime();
        final View sideBarView = this.sideBarView;
        String s = "dispatchDraw " + " mTracking(" + tracking + ")" +
                ", mAnimating(" + animating + ")" +
                ", mExpanded(" + expanded;
        final View content = this.contentView;
        if (tracking || animating) {
            final Bitmap cache = content.getDrawingCache();
            if (cache != null) {
                canvas.drawBitmap(cache, (float) sideBarView.getRight(),
                        0.0F, null);
            } else {
                canvas.save();
                canvas.translate(expanded ? sideBarView.getLeft() : sideBarView.getRight(), 0.0F);

                this.drawChild(canvas, content, drawingTime);

                canvas.restore();
            }
        } else {
            this.drawChild(canvas, content, drawingTime);
        }

        drawChild(canvas, sideBarView, drawingTime);
    }

    @Override
    protected void onFinishInflate() {

        // Resolves both children by id after inflation; the other methods dereference them, so a
        // missing child fails here.
        sideBarView = findViewById(sideBarId);
        if (sideBarView == null) {
            throw new IllegalArgumentException(
                    "The sideBar attribute is must refer to an existing child.");
        }
        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new IllegalArgumentException(
                    "The content attribute is must refer to an existing child.");
        }

        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // A locked drawer leaves every touch to its children.
        if (locked)
            return false;

        sideBarView.getHitRect(sideBarHitRect);

        final int action = ev.getAction();

        final View sideBarView = this.sideBarView;

        float x;
        float y;

        int pointerCount;
        int pointerId;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down only records the start point and pointer; it never intercepts.
                lastX = downX = ev.getX();
                downY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                pointerId = activePointerId;
                if (pointerId == -1) {
                    break;
                }
                pointerCount = ev.findPointerIndex(pointerId);
                if (pointerCount < ev.getPointerCount() && pointerCount >= 0) {
                    x = ev.getX(pointerCount);
                    final float xDiff = Math.abs(x - downX);
                    y = ev.getY(pointerCount);
                    final float yDiff = Math.abs(y - downY);
                    // A drag starts once horizontal travel exceeds 10 px and outweighs vertical
                    // travel, leaving vertical scrolls to children. Example: left at -300 and x at
                    // 50 give touchOffset 350, so a later x of 150 moves the side bar to -200.
                    if (xDiff > 10.0F && xDiff > yDiff) {
                        tracking = true;
                        downX = x;

                        prepareContent();
                        final int left = sideBarView.getLeft();
                        touchOffset = (int) x - left;
                        downX = (int) x;
                        beginDrag(left);

                        velocityTracker.addMovement(ev);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                tracking = false;
                // Resetting the pointer id makes moves after up or cancel do nothing until the
                // next down.
                activePointerId = -1;

                break;
        }

        // Returning true hands the rest of the gesture to onTouchEvent.
        return tracking;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Example with a 300 px side bar: expanded puts it at 0..300 and the content at
        // 300..width; collapsed puts it at -300..0 and the content at 0..width. The laid-out width
        // is stored for moveTo and the animation bounds.
        final View sideBarView = this.sideBarView;
        final View contentView = this.contentView;
        int sideBarWidth = sideBarView.getMeasuredWidth();

        final int sideBarLeft;
        if (expanded) {
            sideBarLeft = 0;
        } else {
            sideBarLeft = -sideBarWidth;
        }
        contentView.layout(sideBarLeft + sideBarWidth, 0, r - l, b - t);
        String s1 = "onLayout  content  " + (sideBarLeft + sideBarWidth) + ",0," + r + "," + b;
        sideBarView.layout(sideBarLeft, 0, sideBarLeft + sideBarWidth, b - t);
        String s2 = "onLayout  sideBar  " + sideBarLeft + ",0," + (sideBarLeft + sideBarWidth) + "," + b;
        this.sideBarWidth = sideBarView.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both dimensions must be bounded because the content gets an exact size. Its width is the
        // full width, less the side bar's measured width when expanded: 1080 with a 400 side bar
        // gives 680 open and 1080 closed.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        final View sideBarView = this.sideBarView;
        measureChild(sideBarView, widthMeasureSpec, heightMeasureSpec);
        int contentWidth = widthSpecSize;
        if (expanded)
            contentWidth -= sideBarView.getMeasuredWidth();
        contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Feeds prepareContent and moveTo; translations are reset to 0 on every size change.
        drawerWidth = w;
        translationX = 0;
        translationY = 0;
        drawerHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A locked drawer consumes touches without moving.
        if (locked)
            return true;

        if (tracking) {
            velocityTracker.addMovement(event);
            final int action = event.getAction();
            float xvel;
            float yvel;
            boolean reverse;

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    moveTo((int) event.getX() - touchOffset);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is computed per maxVelocityUnitsPx milliseconds, so its scale grows
                    // with density.
                    velocityTracker.computeCurrentVelocity(maxVelocityUnitsPx);

                    yvel = velocityTracker.getYVelocity();
                    xvel = velocityTracker.getXVelocity();
                    // The release speed combines horizontal speed with vertical speed capped at
                    // maxFlingVelocityPx and keeps the horizontal sign. Example at density 1: xvel
                    // -300 and yvel 500 give hypot(300, 150) ≈ 335.4, then -335.4.
                    reverse = xvel < 0;
                    if (yvel < 0.0f) {
                        yvel = -yvel;
                    }
                    if (xvel < 0.0f)
                        xvel = -xvel;

                    if (yvel > maxFlingVelocityPx) {
                        yvel = maxFlingVelocityPx;
                    }
                    xvel = (float) Math.hypot(xvel, yvel);
                    if (reverse) {
                        xvel = -xvel;
                    }
                    final int left = sideBarView.getLeft();

                    finishDrag(left, xvel, false);
                    break;
            }
        }

        // Events are consumed while dragging or animating so nothing underneath reacts.
        if (tracking || animating) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Runs one animation frame per message; built with the no-argument Handler constructor, it
     * uses the looper of the thread that creates the drawer.
     */
    private static class DrawerHandler extends Handler {
        private final SidebarDrawer drawer;

        private DrawerHandler(SidebarDrawer drawer) {
            this.drawer = drawer;
        }

        @Override
        public void handleMessage(Message msg) {
            drawer.doAnimation();
        }
    }
}
