/*
 * A LinearLayout row that shows whether it is checked in two ways: setChecked swaps the background
 * between two resource ids through Util.applyBackgroundResource, and it shows or hides an optional
 * target child. The ids and the target have to be set before setChecked runs to take effect, and
 * toggle goes through setChecked.
 */
package com.pelrofen.camcard.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.discoverymodule.views.CheckablePanel;

public class CheckablePanel2 extends LinearLayout implements CheckablePanel {
	public CheckablePanel2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public CheckablePanel2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CheckablePanel2(Context context) {
		super(context);
	}
	
    /**
     * Both ids start at 0 until a setter is called.
     */
    private int checkedResId = 0;

    private int uncheckedResId = 0;
    
    /**
     * Package-visible so that PeopleItemCheckablePanel can set it without the background and
     * target logic here.
     */
    boolean checked = false;
    
    private View targetView = null;
    
    public int getCheckedResId() {
        return checkedResId;
    }

    public void setCheckedResId(int checkedResId) {
        this.checkedResId = checkedResId;
    }

    /**
     * The child is looked up once, so it must already be in the layout; an id of 0 or below, or a
     * child that is not found, leaves no target.
     */
    public void setTargetViewId(int viewId) {
        if(viewId > 0) {
            targetView = findViewById(viewId);
        } else {
            targetView = null;
        }
    }
    
    public int getUncheckedResId() {
        return uncheckedResId;
    }

    public void setUncheckedResId(int uncheckedResId) {
        this.uncheckedResId = uncheckedResId;
    }

    @Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		Util.applyBackgroundResource(this, (this.checked ? getCheckedResId(): getUncheckedResId()));
		
		View target = targetView;
		if(target != null) {
		    // The target is visible only while the row is checked, and GONE otherwise, so it takes
		    // no space.
		    target.setVisibility(this.checked ? View.VISIBLE:View.GONE);
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

}
