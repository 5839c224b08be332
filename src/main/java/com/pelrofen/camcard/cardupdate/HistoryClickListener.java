/*
 * Click handler on a card row that opens the update history screen for that user. It passes the
 * user id and name as extras, then starts the adapter's SyncTask for the same user on a new
 * thread.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class HistoryClickListener implements android.view.View.OnClickListener {
    final Context context;
    final String userId;
    final String personalName;
    final NewCardUpdateActivity.CardListAdapter owner;

    HistoryClickListener(NewCardUpdateActivity.CardListAdapter cardListAdapter, Context context1, String userId, String personalName) {
        super();
        owner = cardListAdapter;
        context = context1;
        this.userId = userId;
        this.personalName = personalName;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, NewCardUpdateHistoryActivity.class);
        intent.putExtra("EXTRA_USER_ID", userId);
        intent.putExtra("EXTRA_PERSONAL_NAME", personalName);
        // The screen is started from the adapter's activity rather than from the stored context,
        // and the background sync is started right after it.
        owner.activity.startActivity(intent);
        (new Thread(owner.new SyncTask(context, userId))).start();
    }
}
