/*
 * Appends each vcard from a ContactStoken to the fragment's cardInfoList as an unsaved CardItem,
 * then refreshes the adapter and shows the list size on the save-all button. It touches views and
 * the adapter directly, so it has to run on the main thread.
 */
package com.pelrofen.camcard.connections;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.tmpmsg.TempPolicy;

class LoadContactsRunnable implements Runnable {
    final TempPolicy.ContactStoken stoken;
    final ContactsLoadCallback outer;

    LoadContactsRunnable(ContactsLoadCallback outer, TempPolicy.ContactStoken stoken) {
        this.outer = outer;
        this.stoken = stoken;
    }

    @Override
    public void run() {
        for (SharedCardInfo.CardInfoData item : this.stoken.vcards) {
            // CardItem is an inner class of the fragment, so each one is created through the
            // fragment instance.
            SysContactsRecommendFragment.CardItem cardItem = this.outer.fragment.new CardItem();
            cardItem.cardInfo = item;
            cardItem.saved = false;
            this.outer.fragment.cardInfoList.add(cardItem);
        }

        Util.log(
                "SysContactsRecommendFragment",
                "xxxxx mJCardInfoList.size()=" + this.outer.fragment.cardInfoList.size());
        this.outer.fragment.adapter.notifyDataSetChanged();
        int size = this.outer.fragment.cardInfoList.size();
        // The count covers the whole list, including items added earlier; e.g. 2 existing items
        // plus 3 vcards shows "(5)" after the label.
        this.outer.fragment.saveAllButton.setText(this.outer.fragment.getString(R.string.cc_base_1_1_save_all)
                + "(" + size + ")");
    }
}
