/*
 * Coordinates the network calls behind the boss and secretary screens. QR-key and info fetches run
 * on new plain threads, while a removal request runs as an AsyncTask whose result arrives on the
 * UI thread. Listeners are empty interfaces, so worker code casts each one to a concrete callback
 * to reach its activity and that activity's handler.
 */
package com.pelrofen.camcard.mycard;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.BossAndSecInfo;
import com.pelrofen.tianshu.imhttp.Stoken;

public class BossAndSecManager {
    private static BossAndSecManager instance;
    Context context;

    private BossAndSecManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking creates the single instance once; the context passed on later calls
     * is ignored, so every request uses the first caller's context.
     */
    public static BossAndSecManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BossAndSecManager.class) {
                if (instance == null) {
                    instance = new BossAndSecManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call starts a new thread, and results arrive through the listener rather than a return
     * value.
     */
    public void fetchQrKey(QrKeyListener listener) {
        new Thread(new QrKeyRunnable(this, listener)).start();
    }

    public void fetchBossInfo(BossInfoListener listener) {
        new Thread(new BossInfoRunnable(this, listener)).start();
    }

    public void loadSecretaryInfo(String str, InfoLoadListener listener) {
        // Runs the task with an empty argument array, since doInBackground reads only the fields
        // set in the constructor.
        new BossInfoLoadTask(this.context, str, listener).execute(new String[0]);
    }

    public BossAndSecInfo loadCachedInfo(Context context) {
        return CloudUtil.getCachedBossAndSecInfo(context);
    }

    /**
     * Sends CardServiceApi.deleteContact with type 2 and the given key in the background, then
     * reports the status code on the UI thread.
     */
    private class BossInfoLoadTask extends AsyncTask {
        private Context context = null;
        private String key = null;
        private InfoLoadListener listener;

        public BossInfoLoadTask(Context context, String str, InfoLoadListener listener) {
            this.key = str;
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            int ret = 0;
            // Without a network no request is sent and -999 is returned, which onPostExecute maps
            // to the network-error toast.
            if (!Util.isNetworkAvailable(context)) {
                ret = -999;
            } else {
                Stoken result = CardServiceApi.deleteContact(2, this.key);
                // Only a successful call (ret 0) triggers a fresh queryBossAndSecInfo, so the info
                // is queried again before onPostExecute runs.
                if (result.ret == 0) {
                    CloudUtil.queryBossAndSecInfo(this.context);
                }
                ret = result.ret;
            }
            return ret;

        }

        @Override
        protected void onPostExecute(Object obj) {
            if (this.listener != null) {
                int ret = (Integer)obj;
                // The listener must be an AgentScanTaskCallback. For ret 0, the secretary is
                // reset, the empty container is shown and the pairing QR key is fetched again.
                AgentScanTaskCallback callback = (AgentScanTaskCallback) listener;
                if (ret == 0) {

                        AgentScanCardActivity.hideSecretaryViews(callback.activity);
                        callback.activity.noSecretaryContainer.setVisibility(View.VISIBLE);
                        AgentScanCardActivity.reloadQrKey(callback.activity);
                } else if (ret == -999) {
                    Util.showToast(callback.activity, R.string.c_global_toast_network_error, false);
                } else {
                    Util.showToast(callback.activity, R.string.c_msg_groupchat_msg_action_failed, false);
                }
            }
        }
    }

    public interface BossInfoListener {
    }

    public interface InfoLoadListener {
    }

    public interface QrKeyListener {
    }
}
