/*
 * ImageView that watches its pressed state through drawable state changes. A press calls
 * dispatchPress at once, while a release posts a ShutterReleaseTask with the new state to run
 * later on the view's queue; wasPressed makes each transition handled once.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShutterButton extends ImageView
{
    private boolean wasPressed;
    private OnShutterButtonListener listener;

    final void dispatchPress()
    {
    	if (listener != null) {
	        OnShutterButtonListener currentListener = this.listener;
    	}
    }

    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        boolean bool = isPressed();
        // Other drawable changes, such as focus, do not repeat a press or release.
        if (bool != this.wasPressed)
        {
            if (!bool)
            	this.post(new ShutterReleaseTask(this, bool));
            else
            	dispatchPress();
            this.wasPressed = bool;
        }
    }

    public boolean performClick()
    {
        boolean bool = super.performClick();
        if (this.listener != null) {
            OnShutterButtonListener currentListener = this.listener;
        }
        return bool;
    }

    public ShutterButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
