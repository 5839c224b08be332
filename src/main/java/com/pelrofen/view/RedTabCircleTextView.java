/*
 * Tab item that inflates tab_circle_layout into itself and drives three children: an icon
 * TextView, a label TextView and a RedCircleTextView badge that shows a count. The attribute
 * constructors read the breathing flag and the drawableTab and textBottom resources.
 * setIconResource puts the same top drawable on both badge and icon and, when breathing is on,
 * starts a blink; the icon stays selected until BlinkAnimationListener clears it at the end.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.AttrResourceIds;
import com.pelrofen.camcard.infoflow.view.RedCircleTextView;

public class RedTabCircleTextView extends FrameLayout {
    TextView iconView = null;
    String label;
    TextView labelView;
    RedCircleTextView badgeView;
    int drawableRes;
    private Animation blinkAnimation = null;
    private Context context = null;
    boolean breathing = false;

    /**
     * This constructor skips initView, so the child views stay null; the setters need one of the
     * attribute constructors.
     */
    public RedTabCircleTextView(Context context) {
        super(context);
        this.context = context;
    }

    public void startBlink() {
        // The animation is loaded once and reused; reset restarts it from the beginning.
        if (blinkAnimation == null) {
            blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.view_blink);
        }
        blinkAnimation.reset();
        // A new listener is attached on each call; it deselects the icon when the blink ends.
        blinkAnimation.setAnimationListener(new BlinkAnimationListener(this));
        iconView.startAnimation(blinkAnimation);
        iconView.setSelected(true);
    }

    public void setLabelResource(int resId) {
        label = getResources().getString(resId);
        labelView.setText(label);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Forwards selection to the label and the badge only; neither the icon nor this view's own
        // state changes.
        labelView.setSelected(isSelected);
        badgeView.setSelected(isSelected);
    }

    void initView(Context context, AttributeSet attrs, int defStyle) {
        View view = inflate(context, R.layout.tab_circle_layout, this);
        // The TypedArray is recycled at the end of initView.
        TypedArray styled = context.obtainStyledAttributes(attrs, AttrResourceIds.primaryAttrs, defStyle, 0);
        breathing = styled.getBoolean(AttrResourceIds.breathingIndex, false);
        iconView = (TextView) view.findViewById(R.id.breathing_view_top_drawable);
        // These resource ids are read raw from the app namespace; 0 means the attribute is absent.
        drawableRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "drawableTab",
                0);
        int textBottom = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "textBottom",
                0);
        // Without textBottom the label stays null, and setText receives null.
        if (textBottom > 0) {
            label = context.getResources().getString(textBottom);
        }
        labelView = (TextView) view.findViewById(R.id.tv_lable);
        badgeView = (RedCircleTextView) view.findViewById(R.id.rcv_top_drawable);
        setIconResource(drawableRes);
        labelView.setText(label);
        styled.recycle();
    }

    public RedTabCircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context, attrs, 0);
    }

    public void setIconResource(int resId) {
        drawableRes = resId;
        // An id of 0 means no drawable, so nothing changes and no blink starts.
        if (drawableRes > 0) {
            badgeView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
            iconView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
            if (breathing) {
                startBlink();
            }
        }
    }

    public RedTabCircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context, attrs, defStyle);
    }

    public void setBadgeNumber(int count) {
        badgeView.setCount(count);
    }

    public void clearBadge() {
        badgeView.hideBadge();
    }

    public void setLabelText(String text) {
        label = text;
        labelView.setText(label);
    }

    public void setDrawables(int leftResId, int topResId, int rightResId, int bottomResId) {
        // Only the badge is updated, and only when a top drawable is given.
        if (topResId > 0) {
            badgeView.setCompoundDrawablesWithIntrinsicBounds(leftResId, topResId, rightResId, bottomResId);
        }
    }

    /** When a blink ends, the icon leaves its selected (lit) state that startBlink set. */
    static class BlinkAnimationListener implements Animation.AnimationListener {
        /**
         * Tab whose icon is deselected when the blink ends.
         */
        final RedTabCircleTextView view;

        BlinkAnimationListener(RedTabCircleTextView view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.iconView.setSelected(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
