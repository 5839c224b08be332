/*
 * A LinearLayout row that shows its checked state in two ways: it swaps its background resource
 * and recolors its tv_province text. Both looks are chosen again on every setChecked call, so
 * toggle and outside setChecked calls always leave the view matching the flag.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class CheckableChoosePanel extends LinearLayout implements CheckablePanel {
    /**
     * Background resource used while checked. Changing it through setCheckedBackground does not
     * repaint the view; the new value applies only at the next setChecked call.
     */
    private int checkedBackground = R.color.color_transparent;
    private int uncheckedBackground = R.color.color_light;
    boolean checked = false;
    public int getCheckedBackground() {
        return checkedBackground;
    }

    public int getUncheckedBackground() {
        return uncheckedBackground;
    }

    public CheckableChoosePanel(Context context) {
        super(context);
    }

    public CheckableChoosePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableChoosePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setBackgroundResource(this.checked ? getCheckedBackground() : getUncheckedBackground());
        // Expects a tv_province TextView inside this panel's layout. Checked text uses
        // color_black2 and unchecked text uses color_gray2.
        TextView textView = findViewById(R.id.tv_province);
        textView.setTextColor(getResources().getColor(this.checked ? R.color.color_black2 : R.color.color_gray2));
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setCheckedBackground(int checkedBackground) {
        this.checkedBackground = checkedBackground;
    }
}
