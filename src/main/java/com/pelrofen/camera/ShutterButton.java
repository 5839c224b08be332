/*
 * Image button that forwards presses and clicks to a ShutterButtonListener. drawableStateChanged
 * compares isPressed with the last recorded value, reporting a press at once and handing a release
 * to a posted ShutterPressRunnable. performClick reports a shutter click after the normal click
 * handling.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ShutterButton extends ImageView
{
	private boolean pressed;
	private boolean enabled = true;
	
	public ShutterButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	ShutterButtonListener listener;
	public void setListener(ShutterButtonListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While enabled is false, every touch is dropped and reported as unhandled.
		if(enabled)
		{
			return super.dispatchTouchEvent(ev);
		}
		
		return false;
	}
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		
		final boolean pressed = isPressed();
		
		if(pressed != this.pressed)
		{
			if(!pressed)
			{
				// The release is reported later from a posted runnable.
				post(new ShutterPressRunnable(this,pressed));
			}
			else
			{
				if (listener != null)
					listener.onPressedChanged(pressed);
			}
			
			this.pressed=pressed;
		}
	}
	
	@Override
	public boolean performClick()
	{
		boolean result=super.performClick();
		
		// The shutter click is reported only while the button is visible, and after
		// super.performClick has run.
		if (listener != null && getVisibility()==View.VISIBLE) 
		{
			listener.onShutterClick();
		}
		
		return result;
	}
	
	/**
	 * Reports a press change to the listener; the posted release of drawableStateChanged ends here.
	 */
	static void updatePressed(ShutterButton button, boolean pressed)
	{
		if (button.listener != null)
			button.listener.onPressedChanged(pressed);
	}

	public static interface ShutterButtonListener
	{
		public void onPressedChanged(boolean pressed);

		public void onShutterClick();
	}
}
