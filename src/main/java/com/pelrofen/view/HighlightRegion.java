/*
 * Holds an editable four-corner outline over an image view and draws it. The area outside the
 * outline is shaded, the edges are stroked, and a handle bitmap marks each corner and each edge
 * midpoint. setRegion loads the corners and the bounds that later moves must stay within.
 * moveSelectedCorner and moveBy shift corners, and midPoints is recomputed after each change. mode
 * selects the edge moveBy shifts and the rotation that getNormalizedPoints applies and resize
 * undoes.
 */
package com.pelrofen.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.View;

import com.pelrofen.camcard.Util;

public class HighlightRegion
{
	private boolean enabled = true;
	private boolean hidden = false;
	/**
	 * Static, so all instances share it, and each constructor that loads a bitmap overwrites it.
	 */
	public static int cornerRadius = 10;
	View view;
	Paint strokePaint;
	Paint fillPaint;
	Path path;
	private boolean showCorners = true;

	float[] points; // 四个角坐标，用于显示
	float[] midPoints; // 每条边的中点，用于显示边中间的图片
	/**
	 * The bounds every corner move must stay within. It is null until setRegion, and while it is
	 * null every move is refused.
	 */
	RectF region;

	// 角上显示的图片
	private Bitmap cornerBitmap;

	private Bitmap midBitmap;
	private Bitmap midBitmapAlt;
	// which corner is selected, from 1 to 4
	int selectedIndex;
	/**
	 * Values 1 to 4 select an edge for moveBy and a rotation for resize and getNormalizedPoints;
	 * any other value does neither.
	 */
	int mode;

	public HighlightRegion(View view, int resid)
	{
		points = new float[8];
		midPoints = new float[8];
		strokePaint = new Paint();
		fillPaint = new Paint();
		this.view = view;

		path = new Path();
		fillPaint.setARGB(64, 50, 50, 50);

		// 显示矩形边框
		strokePaint.setColor(0xFF1DA9FF);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(Util.dip2px(view.getContext(), 2.0F)); // 线粗

		try
		{
			// If decoding runs out of memory, the bitmap stays null and draw skips every handle.
			cornerBitmap = BitmapFactory.decodeResource(view.getResources(), resid);
		} catch (OutOfMemoryError e)
		{
			Log.e("HighlightRegion", "OutOfMemoryError ", e);
		}
		midBitmap = cornerBitmap;
		midBitmapAlt = cornerBitmap;
		if (midBitmapAlt != null)
		{
			cornerRadius = midBitmapAlt.getWidth() / 2; // 放大缩小图片的半径
		} else
		{
			Log.d("HighlightRegion", "HighlightRegion mCorner == null");
		}

	}

	/**
	 * function: computes the points in the middle of each line, stores them in
	 * midPoints.
	 */
	private void computeMidPoints()
	{
		// Example: corners (0,0),(10,0),(10,10),(0,10) give midpoints (5,0),(10,5),(5,10),(0,5).
		// The closing edge, from corner 4 back to corner 1, is handled after the loop.
		for (int i = 1; i < 4; i++)
		{
			int j = i * 2;
			midPoints[j - 2] = (points[j - 2] + points[j]) / 2;
			midPoints[j - 1] = (points[j - 1] + points[j + 1]) / 2;
		}
		midPoints[6] = (points[6] + points[0]) / 2;
		midPoints[7] = (points[7] + points[1]) / 2;
	}

	// 设置 region、points[8]、midPoints[8]
	public void setRegion(RectF rectf, float[] rawpoints)
	{
		if (rawpoints == null || rawpoints.length != 8)
		{
			throw new IllegalArgumentException("int points[]");
		}

		region = new RectF(rectf);

		for (int i = 0; i < 8; i++)
		{
			points[i] = rawpoints[i];
		}

		normalizePoints(points);

		computeMidPoints();
	}

	public boolean resize(float[] src)
	{
		if (src == null || src.length != 8)
			return false;
		
		float width = 0;
		float height = 0;
		// Even modes measure x spans and odd modes y spans. Example: mode 2 with x values 0, 5,
		// 15, 12 gives spans 12 and 10; the larger, 12, is under 20, so the call returns false.
		if (mode % 2 == 0) // 横向
		{
			width = Math.abs(src[0] - src[6]);
			height = Math.abs(src[2] - src[4]);
		} else
		{
			width = Math.abs(src[1] - src[7]);
			height = Math.abs(src[3] - src[5]);
		}
		float boundWidth = width > height ? width : height;
		if (boundWidth < 20)
		{ // 过小的时候不再缩放
			Log.d("HighlightRegion", "isTooSmallRegion");
			return false;
		}
		
		// Rotates src in place, so the caller's array changes. Each shift pairs with
		// getNormalizedPoints' to make a full turn of 4, so resize(getNormalizedPoints()) restores
		// the current corners.
		switch(mode){
		case 1:
		    rotatePoints(src, 2);
		    break;
		case 2:
            rotatePoints(src, 3);
            break;
		case 3:
		    break;
		case 4:
            rotatePoints(src, 1);
            break;
		}
		
		// fs holds src's corners in the order 4, 3, 2, 1, each keeping its x before its y.
		float[] fs = new float[8];
        for (int k = 0; k < 8; k++)
        {
            if (k % 2 == 0)
                fs[k] = src[6 - k];
            else
                fs[k] = src[8 - k];
        }

        for (int j = 0; j < 8; j++)
        {
            points[j] = fs[j];
        }
		
		computeMidPoints();
		
		return true;
	}

	/*
	 * returns the selected corner, or null if none is selected
	 */
	public Point getSelectedCorner()
	{
		// A selectedIndex of 0 means no selection. The returned coordinates are truncated to int.
		if (selectedIndex > 0 && selectedIndex < 5)
		{
			return new Point((int) points[selectedIndex * 2 - 2],
					(int) points[selectedIndex * 2 - 1]);
		}
		return null;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/** The colour of the region's border. */
	public void setColor(int color)
	{
		strokePaint.setColor(color);
	}

	public void setShowCorners(boolean isShow)
	{
		this.showCorners = isShow;
	}

	public void setSelectable(boolean b)
	{
		//选中功能方法，暂时没用
	}

	private boolean isOutside(float left, float top, float dx, float dy)
	{
		// Checks where the corner would land. A point exactly on the bounds counts as inside.
		left += dx;
		top += dy;
		if (region == null)
		{
			return true;
		} else
		{
			if (left < region.left || top < region.top
					|| left > region.right || top > region.bottom)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * function:set the four points of the region in an order that forms a
	 * quadrilateral without crossing edges. precondition: src is not
	 * null and the length is 8
	 * 
	 * @param src
	 */
	public static void normalizePoints(float[] src)
	{

		// sort the vertices according to y coordinate

		for (int i = 3; i > 0; i--)
			for (int j = 0; j < i; j++)
				if (src[2 * j + 1] > src[2 * j + 3])
				{
					// Bubble sort by y that swaps whole x,y pairs, so each corner keeps its own x.
					float tmp = src[2 * j];
					src[2 * j] = src[2 * j + 2];
					src[2 * j + 2] = tmp;
					tmp = src[2 * j + 1];
					src[2 * j + 1] = src[2 * j + 3];
					src[2 * j + 3] = tmp;
				}

		// compute the line through the second and third vertices
		float dx = src[4] - src[2];
		float dy = src[5] - src[3];
		float slope = 0;
		float k = 0;
		// A vertical middle line leaves slope and k at 0, which selects the x comparison below.
		if (dx != 0)
		{
			slope = dy / dx;
			k = src[5] - slope * src[4];
		}
		float max = slope * src[0] + k;
		float min = slope * src[6] + k;

		// see if the first and last vertices lie on opposite sides of the line
		boolean b = false;
		if (slope == 0 && k == 0)
		{
			b = ((src[0] > src[2]) && (src[6] < src[2]))
					|| ((src[0] < src[2]) && (src[6] > src[2]));
		} else
		{
			b = ((max > src[1]) && (min < src[7]))
					|| ((max < src[1]) && (min > src[7]));
		}
		// Opposite sides mean vertices 1 and 2 form a diagonal, so vertices 2 and 3 swap. Example:
		// for sorted (0,0),(10,5),(0,6),(10,10), the line through the middle pair has y 6 at x 0
		// and y 5 at x 10. That gives opposite sides, and the swap yields
		// (0,0),(10,5),(10,10),(0,6).
		if (b)
		{
			float tmp = src[4];
			src[4] = src[6];
			src[6] = tmp;

			tmp = src[5];
			src[5] = src[7];
			src[7] = tmp;
		}
	}

	/* 
	 * move the selected corner by dx,dy 
	 * 图片随手指移动
	 */
	public void moveSelectedCorner(float dx, float dy)
	{
		// If two corners coincide, the lower-numbered one is the one that moves.
		int c = selectedIndex;
		if (c > 0)
		{
			float orgx = points[c * 2 - 2];
			float orgy = points[c * 2 - 1];
			// find the right corner index
			for (int i = 1; i < 5; i++)
			{
				if ((points[2 * i - 2] == orgx) && (points[2 * i - 1] == orgy))
				{
					selectedIndex = i;
					break;
				}
			}
			float x = points[selectedIndex * 2 - 2];
			float y = points[selectedIndex * 2 - 1];
			// A move that would leave the bounds is dropped whole, not clamped.
			if (isOutside(x, y, dx, dy))
			{
				return;
			}

			points[selectedIndex * 2 - 2] = x + dx;
			points[selectedIndex * 2 - 1] = y + dy;

			computeMidPoints(); // recompute mid points after moving
		}
	}

	/**
	 * function:move the two corners of the edge chosen by the mode by (dx, dy)
	 */
	public void moveBy(float dx, float dy)
	{
		int a = 4;
		int b = 3;
		// Edge k joins corner k and the next corner; edge 4 joins corner 4 back to corner 1.
		switch (mode)
		{
		case 1:
			a = 1;
			b = 2;
			break;
		case 2:
			a = 2;
			b = 3;
			break;
		case 3:
			a = 3;
			b = 4;
			break;
		case 4:
			a = 4;
			b = 1;
			break;
		default:
			return;
		}
		// Each corner is bounds-checked on its own, so one corner may move while the other stays
		// put.
		moveCornerBy(a, dx, dy);
		moveCornerBy(b, dx, dy);
		computeMidPoints(); // recompute mid points after moving
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * function:get a copy of points[]
	 * 
	 * @return
	 */
	public float[] getPoints()
	{
		float[] cp = new float[8];
		for (int i = 0; i < 8; i++)
		{
			cp[i] = points[i];
		}
		return cp;
	}

	private void moveCornerBy(int index, float dx, float dy)
	{
		float x = points[index * 2 - 2];
		float y = points[index * 2 - 1];
		if (isOutside(x, y, dx, dy))
		{
			return;
		}
		points[index * 2 - 2] = x + dx;
		points[index * 2 - 1] = y + dy;
	}

	public void draw(Canvas canvas)
	{
		if (hidden)
			return;

		path.reset();
		path.moveTo(points[0], points[1]);
		path.lineTo(points[2], points[3]);
		path.lineTo(points[4], points[5]);
		path.lineTo(points[6], points[7]);
		path.lineTo(points[0], points[1]);

		// 设置灰色区域范围
		canvas.save();
		try
		{
			// DIFFERENCE shades only the area outside the outline. If clipping throws, the whole
			// rect is shaded.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
		} catch (UnsupportedOperationException e)
		{
			Log.e("HighlightRegion", "UnsupportedOperationException=",e);
		}

		// The view must be an ImageEditView. When it has no image rect, the shade covers the
		// view's drawing rect.
		Rect rect = ((ImageEditView)view).getImageRect();
		if (rect == null)
		{
			rect = new Rect();
			view.getDrawingRect(rect);
		}
		canvas.drawRect(rect, fillPaint);
		// 显示灰色区域(截图框外的灰色区域)
		canvas.restore();
		canvas.drawPath(path, strokePaint);

		computeMidPoints();

		if (showCorners && cornerBitmap != null && midBitmap != null
				&& midBitmapAlt != null)
		{
			canvas.drawBitmap(cornerBitmap, points[0] - cornerRadius, points[1]
					- cornerRadius, null);
			canvas.drawBitmap(cornerBitmap, points[2] - cornerRadius, points[3]
					- cornerRadius, null);
			canvas.drawBitmap(cornerBitmap, points[4] - cornerRadius, points[5]
					- cornerRadius, null);
			canvas.drawBitmap(cornerBitmap, points[6] - cornerRadius, points[7]
					- cornerRadius, null);
			canvas.drawBitmap(midBitmap, midPoints[0] - cornerRadius,
					midPoints[1] - cornerRadius, null);
			canvas.drawBitmap(midBitmapAlt, midPoints[2] - cornerRadius,
					midPoints[3] - cornerRadius, null);
			canvas.drawBitmap(midBitmap, midPoints[4] - cornerRadius,
					midPoints[5] - cornerRadius, null);
			canvas.drawBitmap(midBitmapAlt, midPoints[6] - cornerRadius,
					midPoints[7] - cornerRadius, null);

		}
	}

	/**
	 * function:get a copy of points[] in normalized order
	 * 
	 * @return
	 */
	public float[] getNormalizedPoints()
	{

		float[] fs = new float[8];
		for (int i = 0; i < 8; i++)
		{
			if (i % 2 == 0)
				fs[i] = points[6 - i];
			else
				fs[i] = points[8 - i];
		}

		switch(mode){
        case 1:
            rotatePoints(fs, 2);
            break;
        case 2:
            rotatePoints(fs, 1);
            break;
        case 3:
            break;
        case 4:
            rotatePoints(fs, 3);
            break;
        }
		
		return fs;
	}
	
	private void rotatePoints(float[] dst, int index)
	{
		// index is the number of corners to shift left, and an out-of-range index leaves dst
		// unchanged. Example: index 1 turns corners 1,2,3,4 into 2,3,4,1.
		if (dst == null || dst.length != 8 || index > 4 || index < 0)
			return;

		float[] tmp = new float[16];
		for (int i = 0; i < 2 * dst.length; i++)
			tmp[i] = dst[i % dst.length];

		for (int i = 0; i < 8; i++)
			dst[i] = tmp[2 * index + i % dst.length];
	}

}
