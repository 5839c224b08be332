/*
 * A CheckablePanel2 that passes its checked state on to one child instead of changing its own
 * background or target view. The child's id comes from a layout attribute, with cardlistview as
 * the default, and the child is looked up again on every setChecked.
 */
package com.pelrofen.camcard.main.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.AttrResourceIds;

public class PeopleItemCheckablePanel extends CheckablePanel2 {
    public PeopleItemCheckablePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }
    
    public PeopleItemCheckablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }
    
    /**
     * Field initializers run before the constructor bodies, so readAttributes can overwrite this
     * default.
     */
    private int listViewId = R.id.cardlistview;
    
    void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrResourceIds.triAttrs,  0, 0);
        // Reads index 1 of AttrResourceIds.triAttrs; if the attribute is missing, cardlistview is
        // kept.
        listViewId = ta.getResourceId(1, R.id.cardlistview);
        ta.recycle();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // A child that is missing or not Checkable is ignored; only the flag changes.
        View view = findViewById(listViewId);
            
        if(view instanceof Checkable) {
            ((Checkable)view).setChecked(checked);
        }
    }
}
