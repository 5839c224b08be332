/*
 * A LinearLayout row that keeps its own checked flag, so that a ListView in a choice mode can
 * check it. The flag is copied onto checkBox whenever that field is set; otherwise only the flag
 * changes.
 */
package com.pelrofen.camcard.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class SelectMemberPanel extends LinearLayout implements Checkable {
	public SelectMemberPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectMemberPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean checkedState = false;

	CheckBox checkBox;

	@Override
	public boolean isChecked() {
		return checkedState;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checkedState = checked;
		if (checkBox != null) {
			checkBox.setChecked(this.checkedState);
		}
	}

	@Override
	public void toggle() {
		// Goes through setChecked, so the check box follows as well.
		setChecked(!checkedState);
	}

}
