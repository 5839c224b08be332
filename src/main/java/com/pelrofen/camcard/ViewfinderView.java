/*
 * Draws line segments whose endpoints come from a FindCardPara, in one of two resource colors
 * chosen by that object's drawColor flag; nothing is drawn while findCardPara is null.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.bcr.FindCardPara;

/**
 * Draws the fixed border lines held in a FindCardPara.
 */
public class ViewfinderView extends View {

	private int colorOn;
	private int colorOff;
	private Paint paint;
	private FindCardPara findCardPara = null;
	private boolean hasFrame = false;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStrokeWidth(3F);
		paint.setAntiAlias(true);
		Resources resources = getResources();
		colorOn = resources.getColor(ColorIds.color_on);
		colorOff = resources.getColor(ColorIds.color_off);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (findCardPara == null)
			return;

		// fixedLines rows 0 to 3 hold x1, y1, x2, y2. Segment i runs from (x[i], y[i]) to (x2[i],
		// y2[i]), and only the first fixedLineCount entries are drawn.
		int count = findCardPara.fixedLineCount;
		short y[] = findCardPara.fixedLines[1];
		short x[] = findCardPara.fixedLines[0];
		short y2[] = findCardPara.fixedLines[3];
		short x2[] = findCardPara.fixedLines[2];

		// A value of 1 selects colorOn; any other value selects colorOff. Because drawColor is set
		// back to 0 after each draw, the on color lasts one frame unless something sets 1 again.
		if (findCardPara.drawColor == 1) {
			paint.setColor(colorOn);
		} else {
			paint.setColor(colorOff);
		}

		// Draw the fixed line segments
		for (int i = 0; i < count; i++) {
			canvas.drawLine(x[i], y[i], x2[i], y2[i], paint);
		}

		// Reset the draw color
		findCardPara.drawColor = 0;
	}

}
