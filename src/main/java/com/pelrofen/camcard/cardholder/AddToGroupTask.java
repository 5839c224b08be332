package com.pelrofen.camcard.cardholder;

import android.os.AsyncTask;

/**
 * Adds the cards chosen in the group member chooser to the card list's group, under the wait
 * dialog (3), then shows the list again.
 */
class AddToGroupTask extends AsyncTask<Void, Void, Void> {
    private final CardHolderList list;
    private final long[] cardIds;
    private final long groupId;

    AddToGroupTask(CardHolderList list, long[] cardIds, long groupId) {
        this.list = list;
        this.cardIds = cardIds;
        this.groupId = groupId;
    }

    @Override
    protected void onPreExecute() {
        list.showDialog(3);
    }

    @Override
    protected Void doInBackground(Void... params) {
        list.addContactsToGroup(cardIds, groupId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        list.removeDialog(3);
        list.refreshCardList();
    }
}
