/*
 * A LinearLayout row that shows its checked state through a text color and an optional CheckBox.
 * On first use, setChecked looks up its child views and caches them. It then colors the text with
 * checkedColor or uncheckedColor. When a cb_checked box exists, it shows and ticks the box in the
 * checked state and hides it otherwise.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class CheckableSubPanel extends LinearLayout implements Checkable {
    private int checkedColor = R.color.color_1da9ff;
    private int uncheckedColor = R.color.color_212121;
    boolean checked = false;
    TextView textView;
    CheckBox checkBox;
    private Resources resources;

    public CheckableSubPanel(Context context) {
        super(context);
        resources = context.getResources();
    }

    public CheckableSubPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
    }

    public CheckableSubPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resources = context.getResources();
    }


    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // tv_city is preferred and tv_title is the fallback, so a layout that has both uses
        // tv_city. After a child is found it is never looked up again, so views added later are
        // not picked up.
        if(textView == null) {
            textView = findViewById(R.id.tv_city);
        }
        if(textView == null) {
            textView = findViewById(R.id.tv_title);
        }
        if(checkBox == null) {
            checkBox = findViewById(R.id.cb_checked);
        }
        // While unchecked, the box is set to GONE so it takes no layout space.
        if(checkBox != null) {
            if(checked) {
                if (textView != null) {
                    textView.setTextColor(resources.getColor(checkedColor));
                }
                checkBox.setVisibility(VISIBLE);
            } else {
                if (textView != null) {
                    textView.setTextColor(resources.getColor(uncheckedColor));
                }
                checkBox.setVisibility(GONE);
            }
            checkBox.setChecked(this.checked);
        } else if(textView != null){
            if (checked) {
                textView.setTextColor(resources.getColor(checkedColor));
            } else {
                textView.setTextColor(resources.getColor(uncheckedColor));
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
