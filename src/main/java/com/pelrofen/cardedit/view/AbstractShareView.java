/*
 * Base for share views that run doShare only once three readiness flags are all set, and otherwise
 * just close the progress dialog. Subclasses set uploadReady, tokenReady and dataValid as their
 * steps finish, then call finishOrCancel; hideProgress and showUnknownError bring the end of a
 * share back to the screen.
 */
package com.pelrofen.cardedit.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import callback.FileCallback;
import ui.progress.ProgressDialog2;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;

public abstract class AbstractShareView extends LinearLayout {

    public FileCallback fileCallback;
    public int type;
    /**
     * Together with the two flags around it, this gates finishOrCancel; all start false, so
     * nothing is shared until a subclass sets each one.
     */
    protected boolean uploadReady = false;
    protected boolean dataValid = false;
    protected boolean tokenReady = false;
    public ProgressDialog2 progressListener;
    /**
     * When false, hideProgress leaves progressListener untouched even if one is set.
     */
    public boolean enableProgress = true;
    public Activity activity;

    public AbstractShareView(Context context) {
        super(context);
    }

    protected abstract void doShare();

    public abstract boolean canShare();

    /**
     * Called after each step; one unset flag cancels instead of sharing, e.g. uploadReady and
     * tokenReady true but dataValid false only dismisses the progress.
     */
    protected final void finishOrCancel() {
        if (uploadReady && tokenReady && dataValid) {
            doShare();
        } else {
            hideProgress();
        }
    }

    public final void hideProgress() {
        if (enableProgress && progressListener != null) {
            progressListener.dismiss();
        }
    }

    public final void showUnknownError() {
        // Skips the toast once the activity is finished; the work is posted to the UI thread, so
        // this may be called from a worker thread.
        if (!Util.isActivityFinished((Activity) this.activity)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.ocd_unknown_error), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            });
        }
    }

    public FileCallback getFileCallback() {
        return this.fileCallback;
    }

    public int getType() {
        return this.type;
    }

    public void setEnableProgress(boolean v) {
        this.enableProgress = v;
    }

    public void setFileCallback(FileCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    public void setType(int type) {
        this.type = type;
    }
}
