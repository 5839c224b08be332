/*
 * A layout that implements Checkable by switching its background between the color_blue_alpha_02
 * and transparent color resources each time the checked state is set.
 */
package com.pelrofen.camcard.infoflow.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;

/**
 * Panel with background color feedback on check / uncheck.
 *
 */
public class CheckablePanel extends LinearLayout implements Checkable {

    /**
     * Both colors stay 0 until initColors runs, which every constructor does after the parent
     * constructor.
     */
    private int checkedColor = 0;
    private int uncheckedColor = 0;

    boolean checked = false;

    public CheckablePanel(Context context) {
        super(context);
        initColors();
    }

    public CheckablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public CheckablePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    private void initColors() {
        Resources r = getResources();
        checkedColor = r.getColor(R.color.color_blue_alpha_02);
        uncheckedColor = r.getColor(R.color.color_transparent);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Repaints on every call, even when the state is unchanged, replacing any background set
        // elsewhere.
        setBackgroundColor(this.checked ? checkedColor : uncheckedColor);
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the background follows the flipped state.
        setChecked(!checked);
    }
}
