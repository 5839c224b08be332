/*
 * Appends each recommended card from the parsed contacts to the fragment's list as an unsaved
 * item. It then refreshes the list and the save-all label on the UI thread, where
 * LoadRecommendRunnable posts it.
 */
package com.pelrofen.camcard.connections;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.tmpmsg.TempPolicy;

import app.util.AppUtils;

class AddRecommendContactsRunnable implements Runnable {
    final LoadRecommendRunnable owner;
    final TempPolicy.ContactStoken contacts;

    AddRecommendContactsRunnable(LoadRecommendRunnable ownerAdapter, TempPolicy.ContactStoken contacts) {
        this.owner = ownerAdapter;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        for (SharedCardInfo.CardInfoData data : contacts.vcards) {
            SysContactsRecommendFragment.RecommendItem item = owner.fragment.new RecommendItem();
            item.cardInfo = data;
            item.saved = false;
            owner.fragment.recommendList.add(item);
        }
        Util.info("SysContactsRecommendFragment",
                AppUtils.newBuilderOf("xxxxx mJCardInfoList.size()=").append(owner.fragment.recommendList.size()).toString());
        owner.fragment.adapter.notifyDataSetChanged();
        int size = owner.fragment.recommendList.size();
        // The label carries the list's full size, so with 3 items already listed and 2 added it
        // reads the save-all text followed by (5).
        owner.fragment.saveAllButton.setText(owner.fragment.getString(R.string.cc_base_1_1_save_all) + "(" + size + ")");
    }
}
