package com.pelrofen.camcard.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

class DetailItemClickListener implements View.OnClickListener {
    final MergerContactDetailActivity activity;
    final CheckBox checkBox;
    final boolean checked;
    final List items;
    final List items2;
    final List items3;
    final TextView topView;
    final TextView middleView;
    final TextView bottomView;

    DetailItemClickListener(MergerContactDetailActivity mergerContactDetailActivity, CheckBox checkBox, boolean z, List list, List list1, List list2, TextView textView, TextView textView1, TextView textView2) {
        activity = mergerContactDetailActivity;
        this.checkBox = checkBox;
        checked = z;
        items = list;
        items2 = list1;
        items3 = list2;
        topView = textView;
        middleView = textView1;
        bottomView = textView2;
    }

    @Override
    public void onClick(View view) {
        activity.onItemChecked(view, checkBox, checked, items, items2, items3, topView, middleView, bottomView, false);
    }
}
