package com.pelrofen.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/* A wrapper view that lays out its first child at the aspect ratio
 of the camera preview size.
 */
public class Preview extends ViewGroup {

	Camera.Size previewSize;

	PreviewController sizer;


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Layout runs only on a size change, so a new previewSize alone does not re-place the
		// child.
		if (!changed) return;
			// The child is centered at the preview's aspect ratio.
		
			final int childCount = getChildCount();
			if (childCount > 0) {
				final View child = getChildAt(0);
				System.out.println("onLayout change");
				// Without a preview size the view's own width and height are used, swapped.
				int previewH=previewSize != null?previewSize.height:(right - left);
				int previewW=previewSize != null?previewSize.width:(bottom - top);
				// Fits the child inside at the preview ratio. For example, a 1000x1000 view with a
				// 1600x1200 preview gives a child 750 wide, placed at 125..875.
				if ((right - left)*previewW>(bottom - top)*previewH) {
					final int scaledChildWidth = (bottom - top) * previewH / previewW;
					child.layout((right - left - scaledChildWidth) / 2, 0,
							(right - left + scaledChildWidth) / 2, bottom-top);
				} else {
					final int scaledChildHeight =  previewH != 0 ? (right - left)* previewW/previewH : bottom - top;
					child.layout(0, (bottom - top - scaledChildHeight) / 2,
                            right-left,
							( bottom-top+ scaledChildHeight) / 2);
				}
			}
		}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int H = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int W = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(W, H);
		// The preview size is looked up after measuring, with height passed before width.
		if(sizer!=null)
			previewSize=sizer.getPreviewSize(H, W);
    }
	public Preview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}

	public Preview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
