/*
 * Click handler for a detail row that hands everything captured at construction to
 * MergerContactDetailActivity.onItemChecked: the row's checkbox, the isOnlyOne flag, the checkbox,
 * detail and label lists, and the three text views, with a final flag of false.
 */
package com.pelrofen.camcard.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

class DetailItemClickListener implements View.OnClickListener {
    final MergerContactDetailActivity activity;
    final CheckBox checkBox;
    final boolean isOnlyOne;
    final List checkBoxes;
    final List mainDetails;
    final List labels;
    final TextView topView;
    final TextView middleView;
    final TextView bottomView;

    DetailItemClickListener(MergerContactDetailActivity mergerContactDetailActivity, CheckBox checkBox, boolean isOnlyOne, List checkBoxes, List mainDetails, List labels, TextView topView, TextView middleView, TextView bottomView) {
        activity = mergerContactDetailActivity;
        this.checkBox = checkBox;
        this.isOnlyOne = isOnlyOne;
        this.checkBoxes = checkBoxes;
        this.mainDetails = mainDetails;
        this.labels = labels;
        this.topView = topView;
        this.middleView = middleView;
        this.bottomView = bottomView;
    }

    @Override
    public void onClick(View view) {
        // Unlike the two avatar listeners, isOnlyOne comes from the constructor instead of being
        // fixed at true, and the lists and views are passed on rather than null.
        activity.onItemChecked(view, checkBox, isOnlyOne, checkBoxes, mainDetails, labels, topView, middleView, bottomView, false);
    }
}
