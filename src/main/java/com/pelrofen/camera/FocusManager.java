/*
 * Runs tap-to-focus and focus-before-capture for a PhotoModule through a small state machine whose
 * steps run on a Handler bound to the given Looper. setup must be called first, because the touch
 * and focus calls dereference the views and the callback it stores. A tap, or focusAtScaled, maps
 * a view point into one focus area and one metering area, then posts MSG_DO_AUTOFOCUS, which makes
 * the module apply its parameters and start autofocus. The module reports back through
 * onAutoFocus, which updates the indicator and then either takes a waiting picture or schedules a
 * return to idle.
 */
package com.pelrofen.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;

public class FocusManager {

    private View focusRingView = null;
    private FocusIndicatorView indicator = null;

    private View previewView = null;

    private FocusHost callback = null;

    private Handler handler = null;

    private Matrix matrix;

    /**
     * Set by a tap and cleared only by reset; while it is true, focusAtScaled does nothing, so the
     * tapped point is not replaced.
     */
    private boolean touchFocused = false;

    /**
     * Last point given to focusAt; 0,0 means none yet.
     */
    private int lastX = 0;
    private int lastY = 0;

    /**
     * Each list is created once with a single area of weight 1, and its rect is then rewritten in
     * place, so a caller holding the list sees later updates.
     */
    private ArrayList<Camera.Area> focusAreas;
    private ArrayList<Camera.Area> meteringAreas;

    private static final int MSG_RESET_FOCUS = 0;

    private static final int MSG_BEGIN_AUTOFOCUS = 1;

    private static final int MSG_DO_AUTOFOCUS = 2;

    private static final int MSG_DONE_FOCUSING = 3;
    /**
     * Attempts left while a capture waits; onAutoFocus decrements it on failure and never lets it
     * drop below zero.
     */
    private int pendingCount = 0;

    public interface FocusHost {

    }

    public FocusManager(Looper looper) {
        handler = new FocusHandler(looper);
    }

    private int state = STATE_IDLE;

    private static final int STATE_IDLE = 0;
    private static final int STATE_AUTOFOCUSING = 1;
    private static final int STATE_WAITFOCUSING = 2;
    private static final int STATE_FOCUSED = 3;
    private static final int STATE_FAIL = 4;

    public boolean isFocusing() {
        return state == STATE_AUTOFOCUSING || state == STATE_WAITFOCUSING;
    }

    public void cancelAutoFocusTimer() {
        handler.removeMessages(MSG_BEGIN_AUTOFOCUS);
    }

    /**
     * Goes idle at once and restarts the two-second timer, whose MSG_RESET_FOCUS also zeroes the
     * areas.
     */
    void resetFocus(int why) {
        state = STATE_IDLE;
        handler.removeMessages(MSG_RESET_FOCUS);
        handler.sendEmptyMessageDelayed(MSG_RESET_FOCUS, 2000);
        CameraLogger.debug("FocusManager", "resetFocus mState= " + state);
    }

    /**
     * Removing the pending message first means only the latest delay stands; when it fires,
     * beginAutofocus(false) runs, and no picture follows.
     */
    public void scheduleAutoFocus(long delay) {
        handler.removeMessages(MSG_BEGIN_AUTOFOCUS);
        handler.sendEmptyMessageDelayed(MSG_BEGIN_AUTOFOCUS, delay);
    }

    /**
     * Cancels pending reset, begin and do messages but not MSG_DONE_FOCUSING, and keeps the
     * matrix.
     */
    public void reset() {
        handler.removeMessages(MSG_BEGIN_AUTOFOCUS);
        handler.removeMessages(MSG_RESET_FOCUS);
        handler.removeMessages(MSG_DO_AUTOFOCUS);
        state = STATE_IDLE;
        clearAreas();
        lastX = 0;
        lastY = 0;
        touchFocused = false;
    }

    /**
     * Zeroes the first rect of each list instead of dropping the lists, so the references returned
     * by getFocusAreas and getMeteringAreas stay valid.
     */
    private void clearAreas() {
        if (meteringAreas != null && meteringAreas.size() > 0) {
            Rect meteringRect = meteringAreas.get(0).rect;
            meteringRect.left = 0;
            meteringRect.top = 0;
            meteringRect.right = 0;
            meteringRect.bottom = 0;
        }
        if (focusAreas != null && focusAreas.size() > 0) {
            Rect focusRect = focusAreas.get(0).rect;
            focusRect.left = 0;
            focusRect.top = 0;
            focusRect.right = 0;
            focusRect.bottom = 0;
        }
    }

    /**
     * An indicator in state 1 shows the result, which is cleared after one second. In
     * WAITFOCUSING, success, or a failure with no attempts left, goes idle and takes the picture;
     * otherwise autofocus is retried after one second. In AUTOFOCUSING the result becomes FOCUSED
     * or FAIL, and idle follows two seconds later.
     */
    public void onAutoFocus(boolean success) {
        synchronized (this) {
            if (indicator.getState() == 1) {
                if (success) {
                    indicator.showFocused();
                } else {
                    indicator.showFailed();
                }
                handler.sendEmptyMessageDelayed(MSG_DONE_FOCUSING, 1000);
            }
            if (state == STATE_WAITFOCUSING) {
                if (success) {
                    pendingCount = 0;
                } else {
                    pendingCount--;
                    if (pendingCount <= 0) {
                        pendingCount = 0;
                    }
                }
                if (pendingCount == 0) {
                    state = STATE_IDLE;
                    ((PhotoModule) callback).takePicture();
                } else {
                    handler.removeMessages(MSG_DO_AUTOFOCUS);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_DO_AUTOFOCUS), 1000);
                }
            } else if (state == STATE_AUTOFOCUSING) {
                if (success) {
                    state = STATE_FOCUSED;
                } else {
                    state = STATE_FAIL;
                }
                handler.removeMessages(MSG_RESET_FOCUS);
                handler.sendEmptyMessageDelayed(MSG_RESET_FOCUS, 2000);
            }
        }
    }

    public int[] getTouchSize() {
        int size = indicator.getResources().getDimensionPixelSize(R.dimen.touch_size);
        return new int[]{size, size};
    }

    public ArrayList<Camera.Area> getFocusAreas() {
        return focusAreas;
    }

    public ArrayList<Camera.Area> getMeteringAreas() {
        return meteringAreas;
    }

    /**
     * With checkFocused true, this is a capture request: FOCUSED takes the picture at once, an
     * attempt already running switches to WAITFOCUSING so that the capture follows its result, and
     * any other state starts an attempt in WAITFOCUSING. With false, an attempt already running is
     * left as it is.
     */
    public void beginAutofocus(boolean checkFocused) {
        focusRingView.requestLayout();
        CameraLogger.debug("FocusManager", "beginAutofocus1 " + checkFocused + " mState = " + state);
        if (state == STATE_FOCUSED && checkFocused) {
            ((PhotoModule) callback).takePicture();
            indicator.clear();
            return;
        }

        if (state == STATE_AUTOFOCUSING || state == STATE_WAITFOCUSING) {
            if (checkFocused) {
                state = STATE_WAITFOCUSING;
                CameraLogger.debug("FocusManager", "beginAutofocus2 " + checkFocused + " mState= " + state);
            }
            return;
        }
        // A pending reset would drop the state to IDLE in the middle of the attempt.
        handler.removeMessages(MSG_RESET_FOCUS);
        state = checkFocused ? STATE_WAITFOCUSING : STATE_AUTOFOCUSING;
        CameraLogger.debug("FocusManager", "beginAutofocus3 " + checkFocused + " mState= " + state);
        handler.removeMessages(MSG_DO_AUTOFOCUS);
        handler.sendMessage(handler.obtainMessage(MSG_DO_AUTOFOCUS));
    }

    public void setup(View focusRingView, FocusIndicatorView indicator, View previewView, FocusHost callback) {
        this.focusRingView = focusRingView;
        this.callback = callback;
        this.indicator = indicator;
        this.previewView = previewView;
    }

    /**
     * Handles ACTION_UP only: it cancels a running attempt, sets the areas at the tap and pushes
     * them to the camera, moves the ring onto the tap, and posts a fresh attempt.
     */
    public void onTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        if (isFocusing()) {
            ((PhotoModule) callback).cancelFocus();
        }
        int x = Math.round(ev.getX());
        int y = Math.round(ev.getY());
        focusAt(x, y);
        touchFocused = true;
        ((PhotoModule) callback).updateParameters(true, false);
        int size = indicator.getWidth();
        int tap = indicator.getHeight();
        int newSize = previewView.getWidth();
        int newSizeH = previewView.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusRingView.getLayoutParams();
        // Keeps the ring inside the preview; a 100 px ring tapped at x 20 in a 1080 px preview
        // gets left = clamp(-30, 0, 980) = 0.
        int left = clamp(x - size / 2, 0, newSize - size);
        int top = clamp(y - tap / 2, 0, newSizeH - tap);
        params.setMargins(left, top, 0, 0);
        // Removing CENTER_IN_PARENT lets the margins place the ring rather than the parent
        // centring it.
        params.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;
        focusRingView.setLayoutParams(params);
        handler.removeMessages(MSG_DONE_FOCUSING);
        indicator.showFocusing();
        handler.removeMessages(MSG_RESET_FOCUS);
        handler.removeMessages(MSG_DO_AUTOFOCUS);
        handler.sendMessage(handler.obtainMessage(MSG_DO_AUTOFOCUS));
    }

    /**
     * Scales by the view's larger side over previewSize; previewSize 480 with a 1080x1920 view
     * gives a factor of 4, so (100, 50) becomes (400, 200).
     */
    public void focusAtScaled(int x, int y, int previewSize) {
        if (!touchFocused) {
            float focusSize = Math.max(previewView.getWidth(), previewView.getHeight());
            float factor = focusSize / previewSize;
            focusAt((int) (x * factor), (int) (y * factor));
        }
    }

    /**
     * Returns false and changes nothing when the point lies within 20 px, on both axes, of a
     * nonzero last point. The matrix is built once: rotating by the camera orientation, scaling
     * the 2000-unit span of Camera.Area's -1000..1000 range to the view, and centring maps area
     * coordinates to view pixels, and its inverse maps a touch back.
     */
    private boolean focusAt(int x, int y) {
        if (lastX != 0 && lastY != 0 && Math.abs(lastX - (x)) <= 20 && Math.abs(lastY - (y)) <= 20) {
            return false;
        }
        lastX = x;
        lastY = y;
        if (matrix == null) {
            matrix = new Matrix();
            int w = previewView.getWidth();
            int h = previewView.getHeight();
            Matrix matrix1 = new Matrix();
            CameraLogger.debug("FocusManager", "init Preview size " + previewView.getWidth() + "," + previewView.getHeight() + " displayOrientation " + 90);
            matrix1.setScale(1f, 1f);
            int displayOrientation = ((PhotoModule) callback).getCameraOrientation();
            matrix1.postRotate(displayOrientation);
            matrix1.postScale(w / 2000f, h / 2000f);
            matrix1.postTranslate(w / 2f, h / 2f);
            matrix1.invert(matrix);
        }
        int touchSize = indicator.getResources().getDimensionPixelSize(R.dimen.touch_size);
        int clamp = previewView.getWidth();
        int clamp1 = previewView.getHeight();
        if (focusAreas == null) {
            focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(new Rect(), 1));
            meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(new Rect(), 1));
        }
        // The focus area is twice the touch size and the metering area 1.5 times it, both centred
        // on the point.
        computeFocusRect(touchSize, touchSize, 2f, x, y, clamp, clamp1, focusAreas.get(0).rect);
        computeFocusRect(touchSize, touchSize, 1.5f, x, y, clamp, clamp1, meteringAreas.get(0).rect);
        return true;
    }

    /**
     * Builds a square of factor times the tap size around the hot point, shifts it inside w by h,
     * maps it and rounds it into rect; tap size 100, factor 2 and point (50, 50) give a 200 px
     * square at 0,0.
     */
    private void computeFocusRect(int tapw, int taph, float factor, int focusHotX, int focusHotY, int w, int h, Rect rect) {
        int cx = (int) (factor * tapw);
        int cy = (int) (factor * taph);
        int left = clamp(focusHotX - cx / 2, 0, w - cx);
        int top = clamp(focusHotY - cy / 2, 0 , h - cy);
        RectF  f = new RectF(left, top, left + cx, top + cy);
        matrix.mapRect(f);
        rect.left = Math.round(f.left);
        rect.top = Math.round(f.top);
        rect.right = Math.round(f.right);
        rect.bottom = Math.round(f.bottom);
    }

    /**
     * max is checked first, so when max is below min (an area wider than the view), max is
     * returned.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Handles the posted messages one at a time on the constructor's Looper.
     */
    private class FocusHandler extends Handler {

        public FocusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_FOCUS:
                    state = STATE_IDLE;
                    clearAreas();
                    break;
                case MSG_BEGIN_AUTOFOCUS:
                    beginAutofocus(false);
                    break;
                case MSG_DO_AUTOFOCUS:
                    if (callback != null) {
                        // WAITFOCUSING and AUTOFOCUSING are kept as they are. Only IDLE, FAIL and
                        // FOCUSED become AUTOFOCUSING.
                        if (state == STATE_IDLE || state == STATE_FAIL || state == STATE_FOCUSED) {
                            state = STATE_AUTOFOCUSING;
                        }
                        ((PhotoModule) callback).updateParameters(false, true);
                        ((PhotoModule) callback).startAutoFocus();
                    }
                    break;
                case MSG_DONE_FOCUSING:
                    indicator.clear();
                    break;
            }
        }
    }
}
