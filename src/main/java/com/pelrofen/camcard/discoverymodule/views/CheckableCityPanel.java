/*
 * A LinearLayout row whose checked state only recolors its tv_city text: color_1da9ff when checked
 * and color_212121 when not. The background is never changed.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class CheckableCityPanel extends LinearLayout implements CheckablePanel {
    boolean checked = false;

    public CheckableCityPanel(Context context) {
        super(context);
    }

    public CheckableCityPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableCityPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        TextView textView = findViewById(R.id.tv_city);
        // If the layout has no tv_city view, the flag still updates, so isChecked and toggle keep
        // working with no visible change.
        if (textView != null) {
            textView.setTextColor(getResources().getColor(this.checked ? R.color.color_1da9ff : R.color.color_212121));
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
