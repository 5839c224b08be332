/*
 * A LinearLayout row that shows its checked state only through its background. It uses the
 * location_item_layer_list drawable when checked and color_light when not. Unlike the other
 * panels, it implements Checkable directly and never touches child views.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;

public class LocationCheckablePanel extends LinearLayout implements Checkable {
    boolean checked = false;

    public LocationCheckablePanel(Context context) {
        super(context);
    }

    public LocationCheckablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationCheckablePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setBackgroundResource(this.checked ?R.drawable.location_item_layer_list : R.color.color_light);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
