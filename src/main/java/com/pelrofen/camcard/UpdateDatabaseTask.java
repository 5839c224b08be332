package com.pelrofen.camcard;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

/**
 * Brings the card database up to this version: opening it through the card provider upgrades its
 * tables; the flag that asked for it is then cleared.
 */
final class UpdateDatabaseTask extends AsyncTask<Void, Void, Void> {
    private final BcrMainActivity activity;

    UpdateDatabaseTask(BcrMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingDialog = ProgressDialog.show(activity, null, activity.getString(StringIds.processingMessage), true, false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor cursor = activity.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[] { "_id" }, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.prefs.edit().putBoolean("should_update_database", false).commit();
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }
}
