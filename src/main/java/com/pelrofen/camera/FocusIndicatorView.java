/*
 * View that shows focus feedback as its background. It uses state codes 0 for cleared, 1 for
 * focusing, 2 for focused and 3 for failed.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelrofen.BCRLite.R;

public class FocusIndicatorView extends View {

    /**
     * Holds the last shown code, which getState exposes and which the show methods compare
     * against.
     */
    private int state;

    public FocusIndicatorView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.state = 0;
    }

    private void setIndicatorDrawable(int resourceId) {
        setBackgroundDrawable(getResources().getDrawable(resourceId));
    }

    public void showFailed() {
        // Each show method swaps the drawable only when the state actually changes, so repeated
        // calls with the same state do nothing.
        if (state != 3) {
            this.state = 3;
            setIndicatorDrawable(R.drawable.ic_focus_failed);
        }
    }

    public void showFocusing() {
        if (state != 1) {
            this.state = 1;
            setIndicatorDrawable(R.drawable.ic_focus_focusing);
        }
    }

    public int getState() {
        return this.state;
    }

    public void showFocused() {
        if (state != 2) {
            this.state = 2;
            setIndicatorDrawable(R.drawable.ic_focus_focused);
        }
    }

    public void clear() {
        if (state != 0) {
            this.state = 0;
            // Clearing removes the background drawable entirely instead of loading a blank
            // resource.
            setBackgroundDrawable(null);
        }
    }
}
