/*
 * Asks the server to delete the Salesforce copy of the card shown in the detail activity, then
 * passes the parsed reply to DeleteCardResultTask on the main executor, which reports the outcome
 * and closes the screen.
 */
package com.pelrofen.camcard.cloudsync;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.vcard.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SalesForceFetchTask implements Runnable {
    final SalesForceCardDetailActivity activity;

    SalesForceFetchTask(SalesForceCardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String result = TianShuAPI.deleteSyncedCard("salesforce", activity.vcfIdOrUid);
            // An empty reply shows the failure toast here and leaves the screen open, unlike a
            // parsed reply.
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                AppExecutors.getInstance().getMainExecutor().execute(new DeleteCardResultTask(this, json));
            } else {
                if(!Util.isActivityFinished(activity)) {
                    Util.showToastRes(activity
                            , R.string.cc_base_4_7_delete_failed, 1);
                }
            }
        } catch (TianShuException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
