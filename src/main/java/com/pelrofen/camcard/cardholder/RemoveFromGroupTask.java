/*
 * onPreExecute opens dialog 15 on the UI thread, doInBackground calls removeFromGroup off it, and
 * onPostExecute closes the dialog, clears the selection and reloads the list.
 */
package com.pelrofen.camcard.cardholder;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Takes cards out of the card list's group under the processing dialog (15), then shows the
 * list again.
 */
class RemoveFromGroupTask extends AsyncTask<Void, Void, Void> {
    private final CardHolderList list;
    private final long groupId;
    private final ArrayList cardIds;

    RemoveFromGroupTask(CardHolderList list, long groupId, ArrayList cardIds) {
        this.list = list;
        this.groupId = groupId;
        // Copying the ids means later changes to the caller's list do not reach the worker thread.
        this.cardIds = new ArrayList(cardIds);
    }

    @Override
    protected void onPreExecute() {
        list.showDialog(15);
    }

    @Override
    protected Void doInBackground(Void... params) {
        list.removeFromGroup(groupId, cardIds);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        list.removeDialog(15);
        list.clearSelection();
        list.refreshCardList();
    }
}
