/*
 * Shows a guide bubble in a RelativeLayout root, placed against an attached view, and records
 * under the given key in the default SharedPreferences that it was dismissed. Callers chain the
 * setters, then call show(). show() checks that root, attached view, guide content and key are
 * set, and skips in single mode once the key is true. It builds a GuideTextView from the guide
 * string when no view was given, and adds an optional transparent mask and shake animation.
 * computeLayoutParams turns the attached view's window position into margins and rules on the
 * root; show() also registers layoutListener on the attached view's tree observer.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.pelrofen.BCRLite.R;

public class GuideLayerManager {
    /**
     * Mode_Single shows only while the preference key is still false; Mode_Repeat ignores it.
     */
    public static enum SHOW_MODE {
        Mode_Single,
        Mode_Repeat
    }

    ;

    /**
     * Placements accepted by setGuidePosition; CENTER and OVERLAY, like the default 0, match no
     * branch in computeLayoutParams, so the guide sits at the root's top-left with only side
     * padding.
     */
    public static int POSITION_TOP = 0x1;
    public static int POSITION_BOTTOM = 0x2;
    public static int POSITION_CENTER = 0x3;
    public static int POSITION_OVERLAY = 0x4;
    public static int POSITION_RIGHT = 0x5;
    public static int POSITION_LEFT = 0x6;
    public static int POSITION_RIGHT_BOTTOM = 0x7;

    View attachView = null;
    View guideView = null;
    String guideString = null;
    private Context context = null;
    private RelativeLayout rootView = null;
    /**
     * Display width, assigned at the end of show(); computeLayoutParams reads it for POSITION_TOP,
     * so the placement made inside the first show() sees 0.
     */
    private int screenWidth = 0;


    private int guidePosition;
    private View maskView = null;
    private boolean maskEnabled = false;
    private AnimationSet shakeAnimation = null;
    // 是否需要动画效果
    private boolean animate = false;
    private int animationRes = -1;
    // 存储SharedPreferences的key
    private String preferenceKey = null;
    /**
     * Window y of the root, refreshed by each computeLayoutParams call and subtracted to turn
     * window positions into top margins inside the root.
     */
    private float rootTopY = -1;
    private SHOW_MODE showMode = SHOW_MODE.Mode_Single;

    /**
     * Built with this manager; show() registers it on attachView's ViewTreeObserver after adding
     * the guide.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GuideLayoutListener(this);

    public GuideLayerManager(Context context, String key) {
        this.context = context;
        preferenceKey = key;
    }

    public GuideLayerManager setGuideView(View view) {
        guideView = view;
        return this;
    }

    public GuideLayerManager show() {
        if (context == null) {
            throw new RuntimeException("show init() first!");
        }

        if (rootView == null) {
            throw new RuntimeException("show setRootView() first!");
        }

        if (attachView == null) {
            throw new RuntimeException("show attachTo() first!");
        }

        if (guideView == null && TextUtils.isEmpty(guideString)) {
            throw new RuntimeException("show setGuideView() or setGuideString first!");
        }

        if (TextUtils.isEmpty(preferenceKey)) {
            throw new RuntimeException("show setKey() first!");
        }

        // show() returns null instead of this when nothing is shown, so chained calls after show()
        // must check for it.
        if (showMode == SHOW_MODE.Mode_Single) {
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(preferenceKey, false)) {
                return null;
            }
        } else if (showMode != SHOW_MODE.Mode_Repeat) {
            // Reached only when showMode is null, since the enum has two values.
            return null;
        }

        if (guideView == null) {
            // Positions below the attached view use the layout whose arrow sits on the bubble's
            // top edge, so setGuidePosition must run before show(). The casts need both layouts to
            // inflate a GuideTextView.
            if (guidePosition == POSITION_RIGHT_BOTTOM || guidePosition == POSITION_BOTTOM) {
                guideView = View.inflate(context, R.layout.guide_textview_below, null);
                ((GuideTextView) guideView).setArrowBelow(true);
            } else {
                guideView = View.inflate(context, R.layout.guide_textview, null);
            }
            ((GuideTextView) guideView).setText(guideString);
            ((GuideTextView) guideView).setGravity(Gravity.CENTER);
        }

        // The transparent mask is created once and reused on later shows. It is added before the
        // guide, so it fills the root beneath the bubble, and its touches go to a
        // GuideTouchListener.
        if (maskEnabled && maskView == null) {
            maskView = new View(context);
            maskView.setBackgroundColor(Color.parseColor("#00000000"));
            maskView.setOnTouchListener(new GuideTouchListener(this));
        }
        if (maskView != null) {
            RelativeLayout.LayoutParams maskLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            rootView.addView(maskView, maskLP);
        }

        if (animate) {
            if (shakeAnimation == null) {
                // Without an explicit resource, bottom positions use view_shake_on_y_down and all
                // others view_shake_on_y_up; the loaded set is cached, and the cast needs the
                // resource's root to be a set.
                if (animationRes < 0) {
                    if (guidePosition == POSITION_TOP || guidePosition == POSITION_LEFT
                            || guidePosition == POSITION_RIGHT) {
                        animationRes = R.anim.view_shake_on_y_up;
                    } else if (guidePosition == POSITION_RIGHT_BOTTOM || guidePosition == POSITION_BOTTOM) {
                        animationRes = R.anim.view_shake_on_y_down;
                    } else {
                        animationRes = R.anim.view_shake_on_y_up;
                    }
                }
                shakeAnimation = (AnimationSet) AnimationUtils.loadAnimation(context,
                        animationRes);
            }
            guideView.startAnimation(shakeAnimation);
        }

        RelativeLayout.LayoutParams guideLayoutParams = computeLayoutParams();
        rootView.addView(guideView, guideLayoutParams);

        attachView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        return this;
    }

    /**
     * Errors while stopping the animation or removing views are printed and ignored, and the key
     * is then always written true; commit() writes it before returning. animate is turned off, so
     * a later show() animates only after setAnimate(true) or setAnimationRes.
     */
    public void dismiss() {
        try {
            if (animate) {
                animate = false;
                if (shakeAnimation != null) {
                    for (Animation anim : shakeAnimation.getAnimations()) {
                        anim.cancel();
                        guideView.clearAnimation();
                        shakeAnimation = null;
                    }
                }
            }

            rootView.removeView(guideView);

            if (maskView != null) {
                rootView.removeView(maskView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(preferenceKey, true).commit();
    }

    public GuideLayerManager setRootView(RelativeLayout view) {
        rootView = view;
        return this;
    }

    public GuideLayerManager setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public GuideLayerManager setAttachView(View view) {
        attachView = view;
        return this;
    }

    public GuideLayerManager setAnimationRes(int animationRes) {
        this.animate = true;
        this.animationRes = animationRes;
        this.shakeAnimation = null;
        return this;
    }

    public GuideLayerManager setMaskEnabled(boolean enabled) {
        this.maskEnabled = enabled;
        return this;
    }

    public GuideLayerManager setShowMode(SHOW_MODE mode) {
        this.showMode = mode;
        return this;
    }

    /**
     * Recomputes placement for a showing manager, and for a string-built guide also aims the
     * arrow. Example: an attached view at window x 300, 80 px wide, with the bubble at x 100,
     * gives arrowX 300 - 100 + 40 = 240 in the bubble's own coordinates. setArrowX only stores the
     * value, so the arrow moves on the next draw.
     */
    static void updateGuideLayout(GuideLayerManager manager) {
        RelativeLayout.LayoutParams params = manager.computeLayoutParams();
        if (!TextUtils.isEmpty(manager.guideString)) {
            int[] location = new int[2];
            manager.attachView.getLocationInWindow(location);
            float attachX = location[0];
            manager.guideView.getLocationInWindow(location);
            float guideX = location[0];
            int guideY = location[1];
            // point the arrow at the horizontal center of the attached view
            float arrowX = attachX - guideX + manager.attachView.getWidth() / 2;
            ((GuideTextView) manager.guideView).setArrowX(arrowX);
        }
        // Setting the same place again would ask for another layout, and so call this again.
        RelativeLayout.LayoutParams current = (RelativeLayout.LayoutParams) manager.guideView.getLayoutParams();
        // Width and height are not compared, because computeLayoutParams always asks for
        // WRAP_CONTENT.
        if (current != null && current.topMargin == params.topMargin && current.leftMargin == params.leftMargin
                && current.rightMargin == params.rightMargin && current.bottomMargin == params.bottomMargin
                && java.util.Arrays.equals(current.getRules(), params.getRules())) {
            return;
        }
        manager.guideView.setLayoutParams(params);
    }

    public GuideLayerManager setGuideString(String string) {
        this.guideString = string;
        return this;
    }

    /**
     * Anything other than the seven POSITION_ constants throws a RuntimeException.
     */
    public GuideLayerManager setGuidePosition(int position) {
        if (position != POSITION_BOTTOM && position != POSITION_CENTER && position != POSITION_TOP
                && position != POSITION_RIGHT && position != POSITION_LEFT
                && position != POSITION_OVERLAY && position != POSITION_RIGHT_BOTTOM) {
            throw new RuntimeException("you should set corrent layout!");
        }
        this.guidePosition = position;
        return this;
    }

    public String getPreferenceKey() {
        return preferenceKey;
    }

    /**
     * Uses current window positions and the bubble's current size, which is 0 before the bubble is
     * laid out. So for TOP, LEFT and RIGHT the first result puts the bubble's top at the attached
     * view's top until a later call corrects it.
     */
    RelativeLayout.LayoutParams computeLayoutParams() {
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.guide_padding);
        int[] location = new int[2];
        attachView.getLocationInWindow(location);
        float viewLocationX = location[0];
        float viewLocationY = location[1];
        final int h = guideView.getHeight();
        int w = guideView.getWidth();
        int w2 = (int) (viewLocationX + (attachView.getWidth() / 2));

        rootView.getLocationInWindow(location);
        rootTopY = location[1];

        RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (guidePosition == POSITION_TOP) {
            int half = screenWidth / 2;
            int halfW = w / 2;
            // Picks a side by comparing the attached view's centre with the screen centre.
            // Example: screenWidth 1080 and a bubble 400 wide give bounds 740 and 340; a centre at
            // 800 aligns right, 300 aligns left and 600 centres.
            if (w2 > half + halfW) {
                result.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (w2 < screenWidth / 2 - halfW) {
                result.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                result.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            // Puts the bubble's bottom edge at the attached view's top, in root coordinates.
            result.topMargin = (int) (viewLocationY - h - rootTopY);
        } else if (guidePosition == POSITION_LEFT) {
            result.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            result.topMargin = (int) (viewLocationY - h - rootTopY);
        } else if (guidePosition == POSITION_RIGHT) {
            result.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            result.topMargin = (int) (viewLocationY - h - rootTopY);
        } else if (guidePosition == POSITION_RIGHT_BOTTOM) {
            result.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Fixed 2 px top and bottom margins with no vertical rule, so the bubble sits at the
            // root's top right.
            result.topMargin = 2;
            result.bottomMargin = 2;
        } else if (guidePosition == POSITION_BOTTOM) {
            result.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            result.topMargin = (int) (viewLocationY + attachView.getHeight() - rootTopY);
        }

        // Every position gets guide_padding on both sides.
        result.leftMargin = padding;
        result.rightMargin = padding;
        return result;
    }
}
