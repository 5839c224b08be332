/*
 * Forwards a row tap in RecogningListActivity to showRecogFailCard, keyed by the adapter's id so
 * the card opened does not depend on where the row sits.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;
import android.widget.AdapterView;

class RecogningItemClickListener implements AdapterView.OnItemClickListener {
    final RecogningListActivity activity;

    RecogningItemClickListener(RecogningListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Passes the row id, not the position, to showRecogFailCard.
        activity.showRecogFailCard(id);
    }
}
