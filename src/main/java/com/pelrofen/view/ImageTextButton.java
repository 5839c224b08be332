/*
 * Compound button that inflates an icon (an ImageViewDot) and a label, and configures them from
 * styled attributes. The label is visible only when its show flag is set and the text is
 * non-empty. While touch is disabled, touches are blocked from the children. When tips are
 * enabled, a long press shows the text in a toast placed above or below the button.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.pelrofen.BCRLite.R;

@SuppressWarnings("deprecation")
public class ImageTextButton extends LinearLayout implements View.OnLongClickListener {

	private boolean showText = false;
	private ImageViewDot iconView;
	private int textColor;
	private TextView textView;
	private String text;
	private int offsetAbove = 120;
	private int offsetBelow = 60;
	private boolean touchEnabled = true;
	private boolean tipEnabled = false;
	
	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = 
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.util_view_image_text_button, this, true);
		
		textView = (TextView)findViewById(R.id.widget_textview);
		iconView = (ImageViewDot)findViewById(R.id.widget_imageview);
		//get properties from xml
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton, 0, 0);
		// Attributes are read by position, so these indices must follow the order of
		// R.styleable.ImageTextButton.
		String Btntext = typeArray.getString(5);
		text = Btntext;
		showText = typeArray.getBoolean(3, false);
		// -1 serves as the "not set" marker, so a color that resolves to -1 is never applied.
		textColor = typeArray.getColor(R.styleable.ImageTextButton_textColor, -1);
		// Missing offsets fall back to 10 pixels, replacing the field initial values.
		offsetAbove = typeArray.getDimensionPixelSize(1, 10);
		offsetBelow = typeArray.getDimensionPixelSize(2, 10);
		
		int drawable = typeArray.getResourceId(4, 0);
		typeArray.recycle();
		// A resource id of 0 means no icon attribute was given, so the layout's image is kept.
		if (drawable!=0) {
			iconView.setImageResource(drawable);
		}
		
		if (showText && !TextUtils.isEmpty(text)) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
			
			if (textColor!=-1) {
				textView.setTextColor(textColor);
			}
		} else {
			textView.setVisibility(View.GONE);
		}
		this.setOnLongClickListener(this);
	}
	
	//touches are passed on only while touch is enabled
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The return value is touchEnabled, not the children's result, so a disabled button
		// reports the event as unhandled and its children never see it.
		if (touchEnabled) {
			super.dispatchTouchEvent(ev);
		}
		return touchEnabled;
	}
	
	/**
	 * Always returns true, so the long press is consumed even when no tip is shown.
	 */
	public boolean onLongClick(View v) {
		if (tipEnabled) {
			if (text!=null && !text.equals("")) {
				
				int[] pos = new int[2];
				v.getLocationInWindow(pos);//window
				// The second call overwrites pos, so screen coordinates are used.
				v.getLocationOnScreen(pos);//screen
				
				WindowManager wMngr = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wMngr.getDefaultDisplay().getMetrics(metrics);

				Toast toast = Toast.makeText(this.getContext(), text, Toast.LENGTH_SHORT);
				// A button in the lower half gets its toast above it, otherwise below. On a
				// 1920-pixel screen, a button at y 1500 with offsetAbove 120 puts the toast's top
				// at 1380.
				if (pos[1]>metrics.heightPixels/2) {
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 
							pos[1]-offsetAbove);
				} else {
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 
							pos[1]+offsetBelow);
				}
				
				toast.show();
			}
			
		}
		return true;
	}

}
