package task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.CloudUtil;

import ui.progress.ProgressDialog2;

/**
 * Replaces the own card's front image with a newly captured one (the original and the trimmed
 * picture, in that order) behind a loading dialog: it is uploaded to the card's e-card (cardKey)
 * and stored locally. The callback hears of success; a failure shows a network or save toast.
 */
public class UpdateCardImageTask extends AsyncTask<String, Void, Boolean> {

    public interface Callback {
        void onSuccess();
    }

    private final Activity activity;
    private final long cardId;
    private final String cardKey;
    private final Callback callback;
    private final ProgressDialog2 progressDialog;

    public UpdateCardImageTask(Activity activity, long cardId, String cardKey, Callback callback) {
        this.activity = activity;
        this.cardId = cardId;
        this.cardKey = cardKey;
        this.callback = callback;
        this.progressDialog = new ProgressDialog2(activity);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return !TextUtils.isEmpty(CloudUtil.syncCardPhotos(activity, params[0], params[1], cardId, false, 0, cardKey));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (Util.isActivityFinished(activity)) {
            return;
        }
        progressDialog.dismiss();
        if (result) {
            callback.onSuccess();
        } else if (!Util.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.c_msg_save_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
