package com.pelrofen.tsapp.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.cardexchange.CardExchangeUtil;

/**
 * Tasks run once an account has logged in.
 */
public class SyncTasks {

    /**
     * Asks the server whether the account already has a my card, keeps the answer under
     * "EXTRA_HAS_MYCARD_INFO" and reports 1 when it has one, 0 when it has none (the callers then
     * offer to create it).
     */
    public static class ProfileSyncTask extends AsyncTask<String, Void, Integer> {
        private final Context context;
        private AccountTasks.ResultCallback callback;

        public ProfileSyncTask(Activity activity) {
            this.context = activity.getApplicationContext();
        }

        public void setResultListener(AccountTasks.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... accounts) {
            boolean hasMyCard = CardExchangeUtil.uploadMyCardProfile();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("EXTRA_HAS_MYCARD_INFO", hasMyCard).commit();
            return hasMyCard ? 1 : 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (callback != null) {
                callback.onResult(result, null);
            }
        }
    }
}
