/*
 * Inflates a fixed empty-state layout into this LinearLayout and fills its text and image either
 * from XML attributes or through setEmptyContent.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.AttrResourceIds;

public class EmptyView extends LinearLayout{
	private TextView emptyText;
	private ImageView emptyImage;
	
	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}
	
	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public EmptyView(Context context) {
		super(context);
		initView(null);
	}
	
	private void initView(AttributeSet attrs) {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.list_empty_view, null);
		// Inflating with a null root drops the layout's own root parameters, so match-parent
		// parameters are set before the view is added.
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(root);
		// These lookups work only after addView, because findViewById searches this view's
		// children.
		emptyText =(TextView) findViewById(R.id.tv_empty);
		emptyImage =(ImageView) findViewById(R.id.imv_empty);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, AttrResourceIds.primaryAttrs);
			// Text comes from index 1 of primaryAttrs and the image from index reservedD, with a
			// default image when that attribute is unset. Both are read before recycle. The
			// context-only constructor skips this step and leaves the inflated layout as it is.
			String content = a.getString(1);
			int drawable = a.getResourceId(AttrResourceIds.reservedD, R.drawable.bounds);
			a.recycle();
			setEmptyContent(content, drawable);
		}
		
	}

	public void setEmptyContent(String text, int imageResId) {
		emptyText.setText(text);
		emptyImage.setImageResource(imageResId);
	}
}
