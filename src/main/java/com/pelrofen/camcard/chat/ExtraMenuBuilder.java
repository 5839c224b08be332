/*
 * Fills a grid with the chat's extra actions: send card, add photo, take photo. The label and icon
 * arrays are parallel, and each entry of enableItems indexes both, so values must be 0 to 2. Each
 * item is tagged with its index, and a click passes that index to the listener given to showItems.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.pelrofen.BCRLite.R;

public class ExtraMenuBuilder implements View.OnClickListener{
	public interface ExtraItemListener {
		void onGridItemClick(GridLayout gridLayout, View view, int position, long id);
	}

	private Context context = null;
	ExtraItemListener listener;
	int[] labelResIds = { R.string.c_im_extra_method_card, R.string.c_im_extra_method_photo,
			               R.string.c_im_extra_method_camera};
	int[] iconResIds = { R.drawable.sendcard, R.drawable.addpiture,
			                   R.drawable.takeapicture};
	GridLayout gridLayout;
	/**
	 * A resource id is used as the tag key, as setTag(int, Object) requires an id from the app's
	 * resources.
	 */
	final int tagKey = R.id.textView1;

	
	public ExtraMenuBuilder(Context context) {
		this.context = context;
	}
	
	void showItems(GridLayout root, ExtraItemListener listener, int[] enableItems) {
		root.removeAllViews();
		// The grid is cleared even when enableItems is null, leaving it empty and keeping the
		// previous listener.
		if (enableItems == null) {
			return ;
		}
		int length = enableItems.length;
		this.listener = listener;
		
		for(int i = 0;i < length; i++){
			int index = enableItems[i];
			View view = View.inflate(context, R.layout.attach_extra_item, null);
			((TextView)view.findViewById(R.id.textView1)).setText(labelResIds[index]);
			((ImageView)view.findViewById(R.id.imageView1)).setImageResource(iconResIds[index]);
			view.setOnClickListener(this);
			// Example: enableItems {2, 0} gives "take photo" tagged 2, then "send card" tagged 0.
			view.setTag(tagKey, enableItems[i]);
			root.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// The item index is passed as both id arguments.
		int extraID = (Integer)v.getTag(tagKey);
		this.listener.onGridItemClick(gridLayout, v, extraID, extraID);
	}
}
