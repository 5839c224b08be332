/*
 * Click handler that forwards a fixed set of values to MergerContactDetailActivity.onItemChecked,
 * adding the clicked view first and a final true. The checkbox, the checked flag, the three lists
 * and the three text views are captured at construction and passed on unchanged in the same order.
 * The call therefore sees the checked value from construction time, not the checkbox's current
 * state.
 */
package com.pelrofen.camcard.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

class MergeOptionClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        activity.onItemChecked(v, checkBox, checked, firstList, secondList, thirdList, textA, textB, textC, true);
    }

    final MergerContactDetailActivity activity;
    final CheckBox checkBox;
    final boolean checked;
    final List firstList;
    final List secondList;
    final List thirdList;
    final TextView textA;
    final TextView textB;
    final TextView textC;

    MergeOptionClickListener(MergerContactDetailActivity activity, CheckBox checkBox, boolean checked, List firstList, List secondList, List thirdList, TextView textA, TextView textB, TextView textC) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.checked = checked;
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.textA = textA;
        this.textB = textB;
        this.textC = textC;
    }
}
