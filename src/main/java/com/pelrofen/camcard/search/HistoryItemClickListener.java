/*
 * Click listener bound to one history row; on click it looks up that row's contact id in the
 * activity's shared history items by the stored position.
 */
package com.pelrofen.camcard.search;

import android.view.View;

class HistoryItemClickListener implements View.OnClickListener {
    final AllSearchContentActivity.CardSearchHistoryAdapter adapter;
    private final int position;

    HistoryItemClickListener(AllSearchContentActivity.CardSearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        long contactId = adapter.getActivity().historyItems.get(position).getContactId();
    }
}
