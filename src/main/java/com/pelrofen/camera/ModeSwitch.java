/*
 * Two-icon mode switch that slides a thumb view between a left and a right position and reports
 * the chosen side to a ModeListener, with true meaning right. init inflates the layout, tints the
 * selected icon with the configured color and the other white, and reads the touch slop and fling
 * thresholds. onTouchEvent turns a drag past the slop into a position from 0 to 1, which
 * setPosition maps onto the thumb's X between offX and onX. On release it picks a side by fling
 * velocity or by the halfway mark, and a tap on the unselected icon switches directly. setChecked
 * keeps checked, icon selection, the listener and the thumb animation in step.
 */
package com.pelrofen.camera;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.ViewUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.pelrofen.BCRLite.R;

public class ModeSwitch extends LinearLayout implements View.OnClickListener
{
	/**
	 * Optional; called from onClick and setChecked with true for the right mode and false for the
	 * left, even when the mode did not change.
	 */
	ModeListener listener;
	ImageView leftView;
	ImageView rightView;
	ImageView thumb;
	FrameLayout dotLayout;
	/**
	 * Tint for the selected icon, read from the ModeSwitch_color attribute; it is 0 when unset,
	 * which is fully transparent.
	 */
	int color;
	Drawable leftDrawable;
	Drawable rightDrawable;
	/**
	 * Thumb animation started by setChecked, kept so that a later setChecked can cancel it before
	 * starting another.
	 */
	ObjectAnimator animator;
	/**
	 * True means the right mode; it starts true, so init selects the right icon.
	 */
	boolean checked=true;
	public  ModeSwitch(Context context)
	{
		super(context);
		
	}
	public interface  ModeListener
	{
		public void onCheckedChanged(boolean isRightMode);
	}
	public void setListener(ModeListener listener)
	{
		this.listener=listener;
	}
	@Override
	public void onClick(View v)
	{
		// The selection and thumb change only when the clicked side is not already selected, but
		// the listener is called either way.
		switch(v.getId())
		{
			case  R.id.aci_left:
				if(!leftView.isSelected())
				{
					leftView.setSelected(true);
					rightView.setSelected(false);
					// Animates from the thumb's current X to offX; this animator is not stored in
					// animator, so setChecked cannot cancel it.
					ObjectAnimator anim=ObjectAnimator.ofFloat(thumb, "X",thumb.getX(),offX);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.setDuration(250);
					anim.start();
					checked=false;
				}
				if(listener!=null)
				listener.onCheckedChanged(false);
				break;
			case R.id.aci_right:
				// Tests leftView rather than rightView because the two icons are always set to
				// opposite selected states.
				if(leftView.isSelected())
				{
					leftView.setSelected(false);
					rightView.setSelected(true);
					ObjectAnimator anim=ObjectAnimator.ofFloat(thumb, "X",thumb.getX(),onX);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.setDuration(250);
					anim.start();
					checked=true;
				}
				if(listener!=null)
				listener.onCheckedChanged(true);
				break;
			default:
			break;
		}
	}
	
	/**
	 * Thumb X for the right mode (position 1) and the left mode (position 0); setPosition
	 * interpolates between them.
	 */
	float onX;
	float offX;
	@Override
	protected void  onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		 
	}
	/**
	 * Holds one of the TOUCH_STATE constants: RELEASED is set on ACTION_DOWN and marks a touch
	 * that has not yet moved past the slop, DRAG marks one that has, and PRESSED marks no gesture
	 * in progress.
	 */
	private int touchState;
	private float downX;
	private float downY;
	private int touchSlop;
    private int minFlingVelocity;
    /**
     * Obtained once for the view's lifetime and fed every event; it is cleared when a touch ends
     * without a drag.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    /**
     * Thumb place from 0 (left, offX) to 1 (right, onX); each drag step adds to it.
     */
    private float position;
    private static final int TOUCH_STATE_RELEASED = 1;
    private static final int TOUCH_STATE_PRESSED = 0;
    private static final int TOUCH_STATE_DRAG = 2;
    /**
     * Milliseconds for the thumb animation in setChecked.
     */
    static final int THUMB_ANIMATION_DURATION = 250;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including ACTION_DOWN, feeds the tracker, so the velocity read at release
        // covers the whole gesture.
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                // Returning true claims the gesture so that the later MOVE and UP events arrive
                // here; when the view is disabled the event goes to super instead.
                if (isEnabled()) {
                    touchState = TOUCH_STATE_RELEASED;
                    downX = x;
                    downY = y;
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
                switch (touchState) {
                	case TOUCH_STATE_RELEASED:
                    final float x = event.getX();
                    final float y = event.getY();

                    // Once either axis moves beyond touchSlop, the touch becomes a drag. The
                    // parent is asked not to intercept so it cannot take the gesture over, and
                    // downX/downY are reset so the drag is measured from this point.
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        touchState = TOUCH_STATE_DRAG;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        downX = x;
                        downY = y;
                        return true;
                    }
                    break;
                    case TOUCH_STATE_DRAG:
                        final float newX=event.getX();
                        // The optical insets of each icon drawable, or an empty rect when the
                        // drawable is null, widen the span measured between the two icons.
                        Rect pL0 = leftDrawable != null ? DrawableUtils.getOpticalBounds(leftDrawable) : DrawableUtils.INSETS_NONE;
                        Rect pR0 = rightDrawable != null ? DrawableUtils.getOpticalBounds(rightDrawable) : DrawableUtils.INSETS_NONE;
                        // The span runs from the left icon's X plus its optical left inset to the
                        // right icon's X plus its optical right inset; with no insets and icons at
                        // X 20 and 220 it is 200.
                        final int swipeRange =(int) (pR0.right+rightView.getX() - (pL0.left+leftView.getX()));
                        final float dx=newX - downX;
                        float position;
                        // A step is dx as a fraction of the span: with a span of 200, a 50 px move
                        // gives 0.25. A zero span turns any move into a full step of 1 or -1.
                        if (swipeRange != 0) {
                        	position = dx / swipeRange;
                        } else {
                        	position = dx > 0 ? 1 : -1;
                        }
                        // In right-to-left layouts a leftward move heads toward the right mode, so
                        // the sign flips.
                        if (ViewUtils.isLayoutRtl(this)) {
                        	position = -position;
                        }
                        // The step is added to the stored position and clamped to 0..1; for
                        // example, 0.9 plus 0.25 gives 1.
                        position += this.position;
                        if (position < 0) {
                        	position = 0;
                        } else if (position > 1) {
                        	position = 1;
                        }

                        // downX moves forward only when the position changes, so while the thumb
                        // is pinned at an end the next step is still measured from the last point
                        // that moved it.
                        if (position != this.position) {
                            downX = newX;
                            setPosition(position);
                        }
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_DRAG) {
                    touchState = TOUCH_STATE_PRESSED;
                    // Only an ACTION_UP on an enabled view commits a new side; a cancel keeps the
                    // current one.
                    boolean commitChange = event.getAction() == MotionEvent.ACTION_UP && isEnabled();
                    boolean newState = isChecked();

                    if (commitChange) {
                        // Velocity is in pixels per second. Above minFlingVelocity the fling
                        // direction decides, with rightward meaning the right mode (mirrored in
                        // RTL). Otherwise the side is whichever half the position ended in, so 0.6
                        // gives right.
                        velocityTracker.computeCurrentVelocity(1000);
                        float xvel = velocityTracker.getXVelocity();
                        if (Math.abs(xvel) > minFlingVelocity) {
                            newState = ViewUtils.isLayoutRtl(this) ? (xvel < 0) : (xvel > 0);
                        } else {
                            newState = this.position > 0.5f;
                        }
                    }

                    // The click sound plays only on an actual change, while setChecked runs
                    // regardless, so the listener is notified and the thumb settles at 0 or 1.
                    if (newState != isChecked()) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    setChecked(newState);

                    // A copy of the event with its action set to CANCEL goes to super first, so
                    // the base View drops the pressed state and any pending click for this
                    // gesture. The real event follows, and the copy is recycled once used.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    super.onTouchEvent(event);
                    return true;
                }
                else if (touchState == TOUCH_STATE_RELEASED && event.getActionMasked() == MotionEvent.ACTION_UP)
                {
                	// A touch released without passing the slop is a tap; on an enabled view it is
                	// consumed here and never reaches super.
                	final float x = event.getX();
                    final float y = event.getY();
                    if (isEnabled()) {
                    if(isChecked())
                    {
                    	// getHitRect gives the child's bounds in this view's coordinates, the same
                    	// space as the event X and Y, so the points compare directly; both the
                    	// down point and the up point must fall on the left icon.
                    	Rect hitRect=new Rect();
                    	leftView.getHitRect(hitRect);
                    	if(hitRect.contains((int)downX,(int)downY))
                    	{
                        	hitRect=new Rect();
                        	leftView.getHitRect(hitRect);
                        	if (hitRect.contains((int) x, (int) y)) 
                        	{
                        		setChecked(false);//直接点左侧，切换到左模式
                        		return true;
                        	}
                        		
                    	}
                    }
                    
                    // From the left mode, a tap that begins and ends on the right icon switches to
                    // the right; any other tap is still consumed.
                    if (!isChecked()&&hitsRightSwitch(downX,downY)&&hitsRightSwitch(x,y)) 
                    {
                    	setChecked(true);//直接点右侧，切换到右模式
                        return true;
                    }
                    return true;
                	}
                }
                // Reached for any UP or CANCEL not handled above, such as a cancel before the slop
                // or a tap on a disabled view; the gesture is reset and the tracker cleared before
                // super handles the event.
                touchState = TOUCH_STATE_PRESSED;
                velocityTracker.clear();
                break;
            default:
	            break;
        }
        return super.onTouchEvent(event);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Attributes are read by index: the color through ModeSwitch_color and the two drawables
        // at indices 1 and 2 of StyleableIds.ModeSwitch. The array is recycled before the layout
        // is inflated.
        TypedArray a = context.obtainStyledAttributes(
            attrs, StyleableIds.ModeSwitch, defStyle, 0);

		 	color=a.getColor(StyleableIds.ModeSwitch_color,0);
	        leftDrawable=a.getDrawable(1);
	        rightDrawable=a.getDrawable(2);
	        a.recycle();
            // Inflating with this as root attaches switch_layout's views as children, so the find
            // calls below search this view.
            View v=LinearLayout.inflate(context, R.layout.switch_layout, this);
        leftView=(ImageView) v.findViewById(R.id.aci_left);
        rightView=(ImageView) v.findViewById(R.id.aci_right);
        dotLayout=(FrameLayout) v.findViewById(R.id.ll_dot);
        // ColorStateList uses the first state set that matches, so the selected entry must stay
        // first; the unselected entry and the empty fallback both give white.
        int[][] states = new int[][] {
        	new int[] { android.R.attr.state_selected}, // selected
        	new int[] {-android.R.attr.state_selected}, // not selected
        	new int[] {}  // default
        	};

        	int[] colors = new int[] {
        	color,
        	Color.WHITE,
        	Color.WHITE
        	};

        	ColorStateList myList = new ColorStateList(states, colors);
        	// Both icons share one list, and setSelected changes an ImageView's drawable state, so
        	// selecting an icon tints it with color.
        	Drawable d1=DrawableCompat.wrap(leftDrawable);
        	DrawableCompat.setTintList(d1, myList); 
        	Drawable d2=DrawableCompat.wrap(rightDrawable);
        	DrawableCompat.setTintList(d2, myList);
        	leftView.setImageDrawable(d1);
        	rightView.setImageDrawable(d2);
	        leftView.setSelected(!checked);
	        rightView.setSelected(checked);
	        // Posted rather than run now; View.post queues the runnable until the view is attached
	        // and then runs it on the UI thread.
	        dotLayout.post(new AutoReSetY(this,context));
            // ViewConfiguration scales the slop and the fling velocity for the display density.
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	   
    }

    /**
     * Tests a point in this view's coordinates against rightView's hit rect, which getHitRect
     * fills with the child's bounds in its parent.
     */
    private boolean hitsRightSwitch(float x, float y) {
        Rect r = new Rect();
        r.left = (int) rightView.getLeft();
       rightView.getHitRect(r); 
        return r.contains((int) x, (int) y);
    }
    

	public ModeSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context,attrs,0);
	}

	public ModeSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
		
	}
	private void setPosition(float position) {
        this.position = position;
        // Maps the position onto the thumb's X: with offX 0 and onX 100, a position of 0.25 places
        // the thumb at 25.
        thumb.setX( (onX - offX) * this.position+offX);
        invalidate();
    }
	
	public boolean isChecked()
	{
		return checked;
	}
	/**
	 * Updates both icons' selection and always notifies the listener, even when checked is
	 * unchanged, before moving the thumb.
	 */
	private void setChecked(boolean checked) {

        this.checked=checked;
        leftView.setSelected(!checked);
        rightView.setSelected(checked);
        if(listener!=null)
        listener.onCheckedChanged(checked);
        if (getWindowToken() != null && ViewCompat.isLaidOut(this)&&this.isShown()) {//依然窗口已经绘制完毕了，并且绘制出来了，并且出现在用户眼前
            // Any running thumb animation is cancelled first, so two animators never drive X at
            // once.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // The position is set to its end value at once, so a later drag starts from the side
            // just chosen; the single-value animator starts from the thumb's current X.
            this.position = checked ? 1 : 0;
            if(checked)
            {
            	animator = ObjectAnimator.ofFloat(thumb, "X", new float[] { onX });
            }
            else{
            	animator = ObjectAnimator.ofFloat(thumb, "X", new float[] { offX });
            }
           
            animator.setDuration(THUMB_ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
        } 
        else {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }

            // When the view is not attached, laid out or shown, the same animation is started, and
            // setPosition also stores the position and moves the thumb straight to its end X.
            animator = ObjectAnimator.ofFloat(thumb, "X", new float[] { isChecked() ? onX : offX});
            animator.setDuration(THUMB_ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
            setPosition(checked ? 1 : 0);
        }
	 }
}
