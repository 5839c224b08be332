/*
 * A full-width horizontal bar whose height is given in dp and whose colour comes from a resource
 * id, with a top margin of window_padding. The two attribute constructors keep it usable from XML
 * with no extra setup.
 */
package com.pelrofen.camcard.cardupdate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;

public class DividerView extends LinearLayout{
    
    /**
     * color is a resource id for setBackgroundResource, not a colour value; h is in dp, so h=1 at
     * density 2.0 gives a height of 2 pixels.
     */
    public DividerView(Context context,int h,int color) {
        super(context);
        setBackgroundResource(color);
        int height = (int) (h*getContext().getResources().getDisplayMetrics().density);
        int padd1 = getResources().getDimensionPixelSize(R.dimen.window_padding);
        Log.e("Divider", "h="+height);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,height);
        lps.setMargins(0, padd1, 0, 0);
        setLayoutParams(lps);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
