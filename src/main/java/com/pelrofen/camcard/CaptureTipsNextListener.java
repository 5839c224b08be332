package com.pelrofen.camcard;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 拍照提示页“下一页”的OnClickListener实现类
 * 
 */
class CaptureTipsNextListener implements View.OnClickListener {

    final CaptureTipsActivity.TipsAdapter tipsAdapterHolder;
    final int position;
    final View view;

    CaptureTipsNextListener(CaptureTipsActivity.TipsAdapter fromView, int position, View view) {
        tipsAdapterHolder = fromView;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int pageNum = position;
        int total = tipsAdapterHolder.tips.length;
        // On the last page the tap closes the activity, for example position 2 of 3 tips.
        // Otherwise view, which must be a ViewPager, moves to the next index.
        if (pageNum + 1 >= total) {
            tipsAdapterHolder.activity.finish();
        } else {
            ((ViewPager) view).setCurrentItem(pageNum + 1);
        }
    }
}
