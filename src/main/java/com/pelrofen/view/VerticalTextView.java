/*
 * Draws a TextView's text turned a quarter turn counter-clockwise about the view's center, in
 * white bold at a size from resources. onDraw captures the text and clears it so the TextView
 * paints no text of its own. It then draws the captured string on a rotated canvas.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class VerticalTextView extends TextView {
	private Paint textPaint = null;
	private String text ="VerticalTextView";

	public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public VerticalTextView(Context context,AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint()
	{
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
	    textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_18)); // 设置字体大小
	    textPaint.setFakeBoldText(true);
	    this.setGravity(Gravity.CENTER_HORIZONTAL);
	    this.setEllipsize(TextUtils.TruncateAt.END);
	}

	protected void onDraw(Canvas canvas) {
	    String str = this.getText().toString();
	    // With empty text, the string from the previous draw is reused, starting with the
	    // class-name default.
	    if(str.length()>0)
	    	this.text = str;
	    Rect rect = new Rect(); // 矩形
	    textPaint.getTextBounds(this.text, 0, text.length(), rect); // 获取字符串的矩形区域
	    this.setText(null);
	    super.onDraw(canvas);
	    canvas.save(); // 保存状态
	    canvas.rotate(-90, this.getWidth() / 2, this.getHeight() / 2);
	    DisplayMetrics dm =getResources().getDisplayMetrics();
        float x = (this.getWidth()-rect.width())/2.0f-4*dm.density;
	    // The baseline sits an eighth of the width past the center; for width 100 and height 300,
	    // y is 100 + 50 + 12 = 162.
	    int y = (this.getHeight()-this.getWidth())/2+this.getWidth()/2+this.getWidth()/8;
	    canvas.drawText(this.text, x, y, this.textPaint);
	    canvas.restore(); // 恢复之前保存的状态
	}
}
