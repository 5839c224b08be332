package app.util2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/** Runs a job off the main thread behind a progress dialog, then hands its result back on the main thread. */
public class LoadingTask extends AsyncTask<Void, Void, Object> {

    /** The job: doInBackground off the main thread, onPostExecute with its result on it. */
    public interface Callback {
        Object doInBackground();

        void onPostExecute(Object result);
    }

    private final Activity activity;
    private final Callback callback;
    private final String message;
    private ProgressDialog dialog;

    public LoadingTask(Activity activity, Callback callback, String message) {
        this.activity = activity;
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        if (!activity.isFinishing()) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        return callback.doInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
        callback.onPostExecute(result);
    }
}
