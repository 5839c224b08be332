/*
 * Background job that copies the current account's qualifying cards into device contacts and marks
 * each one as handled. onPreExecute shows a progress dialog. doInBackground queries the card
 * provider, saves each matching card to the chosen accounts and rewrites its states. onPostExecute
 * dismisses the dialog and finishes the activity. The context must be an Activity whose
 * application is a BcrApplication, since both casts depend on it.
 */
package com.pelrofen.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.view.AccountSelectDialog;

import java.util.ArrayList;
import java.util.List;

import ui.progress.ProgressDialog2;

/**
 * The type Card sync task.
 */
public class CardSyncTask extends AsyncTask<ArrayList<AccountData>, Void, Void> {
    private Context context = null;
    private ProgressDialog2 progressDialog;

    /**
     * Instantiates a new Card sync task.
     *
     * @param context the context
     */
    public CardSyncTask(Context context) {
        this.context = context;
    }

    private void syncAccountData(long cardId, List<AccountData> accountDataList) {
        ContactManager cm = new ContactManager(context);
        cm.saveContactToAccounts(cardId, accountDataList);
    }

    @Override
    protected Void doInBackground(ArrayList<AccountData>... params) {
        // These indexes follow the order of the projection below: _id first, recognize_state
        // second.
        final int colId = 0;
        final int colState = 1;
        // Selects rows whose sync_state is not 2 and whose recognize_state is 3002, 3003 or 3. It
        // also selects rows whose recognize_state ends in the digit 3 (1003 % 10 = 3) while
        // cloud_task_display is 1. All rows are limited to the current account id.
        Cursor c = context.getContentResolver().query(
                ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[]{"_id", "recognize_state"},
                new StringBuilder("sync_state!=2 AND ((recognize_state IN(3002,3003,3)) OR (recognize_state%10=3 AND cloud_task_display=1) ) AND sync_account_id=")
                        .append(((BcrApplication) ((Activity) context).getApplication()).getCurrentAccountId())
                        .toString(),
                null, null);
        if (c != null) {
            ContentValues values = new ContentValues();
            if (c.moveToFirst()) {
                do {
                    long id = c.getLong(colId);
                    c.getInt(colState);
                    // An account list passed to execute() is used when present; without one, the
                    // accounts from AccountSelectDialog are fetched again for every row.
                    if (params != null && params.length > 0) {
                        syncAccountData(id, params[0]);
                    } else {
                        List<AccountData> accountDataList = AccountSelectDialog.getAccountsWithCheckedGroup(context);
                        syncAccountData(id, accountDataList);
                    }
                    // One ContentValues is reused for every row, so it is cleared before the new
                    // states go in; each update is followed by its own auto-sync request.
                    values.clear();
                    values.put("recognize_state", 4);
                    values.put("sync_state", 3);
                    context.getContentResolver().update(ProviderSyncHelper.CardsColumns.CONTENT_URI, values, "_id=" + id, null);
                    ProviderSyncHelper.requestAutoSync(context);
                } while (c.moveToNext());
            }
            c.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (context != null) {
                progressDialog.dismiss();
            }
        }
        ((Activity) context).finish();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog2(context);
        progressDialog.show();
    }

}
