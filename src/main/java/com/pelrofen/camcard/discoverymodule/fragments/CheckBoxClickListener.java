/*
 * Lets a tap anywhere on a multi-select row flip its check box; the toggle fires the box's
 * checked-change listener as usual.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
    final CheckBox checkBox;

    CheckBoxClickListener(AdvanceSearchFilterFragment fragment, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.toggle();
    }
}
