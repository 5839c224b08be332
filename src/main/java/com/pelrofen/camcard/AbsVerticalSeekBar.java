/*
 * Vertical seek bar built on VerticalProgressBar: it draws a thumb drawable over the progress
 * track and turns touches and up/down keys into progress changes. A touch is measured from the
 * bottom edge, turned into a fraction of the padded height and passed to setProgress. Progress
 * refreshes call onProgressRefresh, which moves the thumb vertically through setThumbPos.
 * onSizeChanged centres the thumb on the track, and onDraw paints it after the track.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class AbsVerticalSeekBar extends VerticalProgressBar {
    /**
     * Added to the computed progress only when the touch lies inside the padded track.
     */
    float touchOffset;
    /**
     * When false, onTouchEvent returns false for every event, so touch never moves the bar.
     */
    boolean seekable;
    private Drawable thumb;
    private int thumbOffset;
    private float disabledAlpha;
    private int keyIncrement;

    /**
     * This constructor reads no thumb attributes, so thumb stays null and no thumb is drawn.
     */
    public AbsVerticalSeekBar(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        seekable = true;
        keyIncrement = 1;
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        seekable = true;
        keyIncrement = 1;
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.SeekBarThumb, i, 0);
        Drawable drawable = typedarray.getDrawable(0);
        if(drawable != null)
        {
            drawable.setCallback(this);
            // The default offset is half the thumb's height, for example 10 px for a 20 px thumb;
            // an index-1 dimension replaces it below.
            thumbOffset = drawable.getIntrinsicHeight() / 2;
        }
        thumb = drawable;
        invalidate();
        thumbOffset = typedarray.getDimensionPixelOffset(1, thumbOffset);
        invalidate();
        typedarray.recycle();
        TypedArray alphaArray = context.obtainStyledAttributes(attributeset, R.styleable.DisabledAlpha, 0, 0);
        disabledAlpha = alphaArray.getFloat(0, 0.5F);
        alphaArray.recycle();
    }

    /**
     * Scale 1 puts the thumb's top at 0 and scale 0 puts it at the bottom of its travel. Example:
     * height 200, paddings 10 each, a 20 px thumb and offset 10 give available = 200-10-10-20+20 =
     * 180, so scale 0.25 gives top = 180*0.75 = 135.
     */
    private void setThumbPos(int height, Drawable drawable, float scale, int left)
    {
        int available = ((height - topPadding) - bottomPadding - drawable.getIntrinsicHeight()) + thumbOffset * 2;
        float inverted = 1.0F - scale;
        int thumbWidth = drawable.getIntrinsicWidth();
        int thumbHeight = drawable.getIntrinsicHeight();
        int top = (int)((float)available * inverted);
        int right;
        // 0x80000000 keeps the thumb's current horizontal bounds
        if(left == 0x80000000)
        {
            Rect rect = drawable.getBounds();
            left = rect.left;
            right = rect.right;
        } else
        {
            right = left + thumbWidth;
        }
        drawable.setBounds(left, top, right, thumbHeight + top);
    }

    /**
     * Below bottomPadding the result is 0, and above height minus topPadding it is full. Example:
     * height 220, paddings 10, getY 60 give y = 160 and scale = 150/200 = 0.75, so with max 100
     * the progress is 75 plus touchOffset, truncated to int.
     */
    private void trackTouchEvent(MotionEvent motionevent)
    {
        float offset = 0.0F;
        int height = getHeight();
        int available = (height - topPadding) - bottomPadding;
        int y = height - (int)motionevent.getY();
        float scale;
        if(y < bottomPadding)
        {
            scale = 0.0F;
        } else
        if(y > height - topPadding)
        {
            scale = 1.0F;
        } else
        {
            scale = (float)(y - bottomPadding) / (float)available;
            offset = touchOffset;
        }
        setProgress((int)(offset + scale * getMax()), true);
    }

    void onStartTouch()
    {
    }

    /**
     * Moves the thumb only vertically for the new fraction; nothing happens without a thumb.
     */
    @Override
    void onProgressRefresh(float scale, boolean fromUser)
    {
        Drawable drawable = thumb;
        if(drawable != null)
        {
            setThumbPos(getHeight(), drawable, scale, 0x80000000);
            invalidate();
        }      
    }

    /**
     * The step is recomputed only when it is 0 or would need more than 20 presses; the zero check
     * keeps the division from throwing. Example: max 100 and step 1 give 100 > 20, so the step
     * becomes round(100/20) = 5; max 10 leaves step 1.
     */
    @Override
    public final synchronized void setMax(int i)
    {
        super.setMax(i);
        if(keyIncrement == 0 || getMax() / keyIncrement > 20)
        {
            i = Math.max(1, Math.round((float)getMax() / 20F));
            int increment = i;
            if(i < 0)
            {
                increment = -i;
            }
            keyIncrement = increment;
        }
    }

    void onStopTouch()
    {
    }

    /**
     * When disabled the track is dimmed, for example to 255*0.5 = 127 with the default alpha, and
     * a stateful thumb receives the view's drawable state.
     */
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        Drawable drawable = getProgressDrawable();
        if(drawable != null)
        {
            drawable.setAlpha(isEnabled() ? 255 : (int)(255F * disabledAlpha));
        }
        if(thumb != null && thumb.isStateful())
        {
            int[] state = getDrawableState();
            thumb.setState(state);
        }
    }

    /**
     * Thumb bounds are relative to the content area, so the canvas is shifted by leftPadding and
     * by topPadding minus thumbOffset; restore undoes the shift.
     */
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(thumb != null)
        {
            canvas.save();
            canvas.translate(leftPadding, topPadding - thumbOffset);
            thumb.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Up and down change progress by keyIncrement. At max for up, or at 0 for down, the key goes
     * to the superclass, and its result is returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        int progress;
        progress = getProgress();
        switch(keyCode){
        default:
             flag = super.onKeyDown(keyCode, event);
             break;
        case KeyEvent.KEYCODE_DPAD_UP:
             if(progress < getMax()){
             setProgress(progress + keyIncrement, true);
             } else {
             flag = super.onKeyDown(keyCode, event);
             }
             break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
             if(progress > 0) {
              setProgress(progress - keyIncrement, true);
             } else {
              flag = super.onKeyDown(keyCode, event);
             }
             break;
        }
        return flag;
        
    }

    /**
     * Width is the thumb's width plus horizontal padding. Height is the track's intrinsic height,
     * clamped to minHeight..maxHeight, plus vertical padding. Without a track drawable only the
     * padding counts.
     */
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int height = 0;
        Drawable drawable = getCurrentDrawable();
        int width;
        int thumbWidth;
        if(thumb == null)
        {
            thumbWidth = 0;
        } else
        {
            thumbWidth = thumb.getIntrinsicWidth();
        }
        if(drawable != null)
        {
            // result unused: the measured width follows the thumb only
            Math.max(minWidth, Math.min(maxWidth, drawable.getIntrinsicWidth()));
            width = Math.max(thumbWidth, 0);
            height = Math.max(minHeight, Math.min(maxHeight, (drawable.getIntrinsicHeight())));
        }
        else{
        width = 0;
        }
        width += leftPadding + rightPadding;
        height += topPadding + bottomPadding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * The track width is the content width capped at maxWidth. The progress fraction is 0 when max
     * is not positive, which avoids dividing by zero.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        Drawable drawable = getCurrentDrawable();
        Drawable thumbDrawable = thumb;
        int thumbWidth;
        if(thumbDrawable == null)
        {
            thumbWidth = 0;
        } else
        {
            thumbWidth = thumbDrawable.getIntrinsicWidth();
        }
        int trackWidth = Math.min(maxWidth, (w - rightPadding) - leftPadding);
        int max = getMax();
        float scale;
        if(max > 0)
        {
            scale = (float)getProgress() / (float)max;
        } else
        {
            scale = 0.0F;
        }
        if(thumbWidth > trackWidth)
        {
            int gap = (thumbWidth - trackWidth) / 2;
            if(thumbDrawable != null)
            {
                setThumbPos(h, thumbDrawable, scale, -1 * gap);
            }
            if(drawable != null)
            {
                drawable.setBounds(gap, 0, (w - rightPadding) - leftPadding - gap, h - bottomPadding - topPadding);
            }
        } else
        {
            // Example: a 40 px track and a 20 px thumb give gap 10 for the thumb's left edge.
            if(drawable != null)
            {
                drawable.setBounds(0, 0, (w - rightPadding) - leftPadding, h - bottomPadding - topPadding);
            }
            int gap = (trackWidth - thumbWidth) / 2;
            if(thumbDrawable != null)
            {
                setThumbPos(h, thumbDrawable, scale, gap);
                return;
            }
        }
    }

    /**
     * Returns false when the bar is not seekable or not enabled. Actions other than down, move, up
     * and cancel are consumed with no effect.
     */
    public boolean onTouchEvent(MotionEvent motionevent)
    {
  
                tracking:
                {
                    if(seekable)
                    {
                        if(!isEnabled()){
                            return false;
                        }
                    }else
                    {
                        return false;
                    }
                    switch(motionevent.getAction())
                    {
                    default:
                        return true;

                    // Down and move leave the labelled block early, so the end-of-touch steps
                    // below are skipped.
                    case MotionEvent.ACTION_DOWN:
                        setPressed(true);
                        onStartTouch();
                        trackTouchEvent(motionevent);
                        break tracking;

                    case MotionEvent.ACTION_MOVE:
                        trackTouchEvent(motionevent);
                        if(viewParent != null)
                        {
                            viewParent.requestDisallowInterceptTouchEvent(true);
                        }
                        break tracking;

                    // Up records the final position first; cancel ends the touch without changing
                    // progress.
                    case MotionEvent.ACTION_UP:
                        trackTouchEvent(motionevent);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;
                    }
                    onStopTouch();
                    setPressed(false);
                    invalidate();
                    break tracking;
                }
        return true;
    }

    /**
     * Accepts the thumb as this view's drawable, so the invalidations it sends through its
     * callback are honoured.
     */
    protected boolean verifyDrawable(Drawable drawable)
    {
        return drawable == thumb || super.verifyDrawable(drawable);
    }
}
