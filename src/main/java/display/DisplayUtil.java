/*
 * Static helpers: dp and px conversions from the system's or a context's display metrics, keyboard
 * show and hide through InputMethodManager, and liveness checks. Every liveness check funnels into
 * isActivityInvalid. The toast finds the Application by reflection. Several methods are plain
 * aliases of one another.
 */
package display;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Sizes in dp and px, the soft keyboard, and whether a screen is still there to be updated.
 */
public class DisplayUtil {

    public static int dpToPx(float dp) {
        // Uses the system resources' metrics, so it needs no context but ignores any per-context
        // configuration. For example, 2.5 dp at density 3.0 is 7.5 px, which rounds to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    /**
     * Same rounding as dpToPx, but with the given context's metrics.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        // Divides by density and rounds. For example, 10 px at density 3.0 is 3.33, which gives 3.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static void showKeyboard(Context context, View view) {
        // The view takes focus first, since the keyboard is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, and a view not attached to a window has a null
        // token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view stands in, so the keyboard of the activity's window
        // is still hidden.
        hideKeyboardFrom(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static boolean isActivityInvalid(Activity activity) {
        // A null activity is checked first, so the finishing and destroyed checks never run on
        // null.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isInactive(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isActivityFinished(Activity activity) {
        return isActivityInvalid(activity);
    }

    /** No longer attached to a live activity: nothing of it may be touched. */
    public static boolean isFragmentInvalid(Fragment fragment) {
        // The null and isAdded checks come before getActivity, so a detached fragment counts as
        // invalid without its activity being looked at.
        return fragment == null || !fragment.isAdded() || isActivityInvalid(fragment.getActivity());
    }

    /** Called with the answer to a permission request: the fragment can no longer take it. */
    public static boolean isPermissionDenied(Fragment fragment) {
        return isFragmentInvalid(fragment);
    }

    /** A toast on the application, for callers with no screen at hand. */
    public static void showToast(int resId, boolean longDuration) {
        // With no Application found, no toast is shown and nothing is thrown.
        Application app = currentApplication();
        if (app != null) {
            Toast.makeText(app, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    private static Application currentApplication() {
        try {
            // Calls the platform's ActivityThread.currentApplication through reflection. Any
            // failure, such as a missing class or method or refused access, yields null instead of
            // throwing.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
