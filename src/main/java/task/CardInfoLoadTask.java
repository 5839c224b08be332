/*
 * doInBackground fetches the current style reply, parses it as JSON and stores the result in the
 * static field CurrentStyleHolder.currentData, returning whether that worked. onPostExecute then
 * calls the view on the main thread. The loaded style does not reach the view through the task's
 * result, only through that shared static field.
 */
package task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.cardstyle.CardStyleCurrentData;
import com.pelrofen.cardedit.CardEditShareState;
import com.pelrofen.tianshu.TianShuAPI;

import org.json.JSONObject;

import callback.ShareView;
import logging.AppLog;

/**
 * Loads the own card's current style for a share view off the main thread; the view is told
 * onSuccess (it then shows the card) or onShareFailed.
 */
public class CardInfoLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final ShareView view;

    public CardInfoLoadTask(Activity activity, ShareView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String reply = TianShuAPI.getCurrentCardStyle();
            // A null or empty reply counts as a failure and leaves the holder untouched, so any
            // style stored earlier stays there.
            if (TextUtils.isEmpty(reply)) {
                return false;
            }
            JSONObject json = new JSONObject(reply);
            JSONObject data = json.optJSONObject("data");
            // The style is built from the "data" object when the reply has one, and from the whole
            // reply object otherwise.
            CardEditShareState.CurrentStyleHolder.currentData = new CardStyleCurrentData(data != null ? data : json);
            return true;
        } catch (Exception e) {
            AppLog.e("CardInfoLoadTask", e.toString());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        // Once Util.isActivityFinished reports the activity as finished, neither view callback
        // runs.
        if (Util.isActivityFinished(activity)) {
            return;
        }
        if (loaded) {
            view.onSuccess();
        } else {
            view.onShareFailed();
        }
    }
}
