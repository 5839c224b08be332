/*
 * Removes a list of contacts from one group in the background while a modal progress dialog counts
 * up. onPreExecute shows a ProgDialog sized to the number of contacts. doInBackground builds, for
 * each contact, a delete of its contact-group row plus an optional sync operation, applies them as
 * one batch and requests an auto sync. onPostExecute then dismisses the dialog and notifies the
 * DeleteCallback, even when the batch failed. The context is taken from the fragment's activity
 * and shared by both phases.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.Iterator;

public final class RemoveOfGroupTask extends AsyncTask<Void, Integer, Boolean> {
    private DeleteCallback callback;
    private ProgDialog progDialog;
    /**
     * Filled in onPreExecute, which runs first on the UI thread, so the background phase normally
     * reuses it.
     */
    private Context context = null;
    private Fragment fragment;
    /**
     * The same list the caller passed in; removeFromGroup removes each id as it goes, so the list
     * is empty after a full run.
     */
    private ArrayList<Long> contactIds;
    private long groupId;

    @Override
    protected final Boolean doInBackground(Void[] params) {
        return removeFromGroup();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Runs on the UI thread after the background work, including after a failed batch, because
        // failures are only logged.
        if (this.progDialog != null) {
            this.progDialog.dismiss();
        }
        if (this.callback != null) {
            this.callback.onFinished();
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Integer[] values) {
        int progress = values[0].intValue();
        // progressBar stays null until ProgDialog.onCreateDialog has run, so early updates are
        // dropped.
        if (this.progDialog != null && this.progDialog.progressBar != null) {
            this.progDialog.progressBar.setProgress(progress);
        }
    }

    public RemoveOfGroupTask(Fragment fragment, ArrayList<Long> contactIds, long groupId) {
        this.fragment = fragment;
        this.contactIds = contactIds;
        this.groupId = groupId;
    }

    public final void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    private Boolean removeFromGroup() {
        ProgressCallback progressCallback = new ProgressCallbackImpl(this);
        long _groupId = this.groupId;
        ArrayList<Long> contactIdList = this.contactIds;
        // A non-positive group id or a null list skips all work; the result is null in every case.
        if (_groupId > 0 && contactIdList != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            if (this.context == null) {
                this.context = this.fragment.getActivity();
            }
            ContentResolver contentResolver = this.context.getContentResolver();
            int totalProgress = contactIdList.size();
            Iterator<Long> it = contactIdList.iterator();
            int i = 0;
            while (it.hasNext()) {
                i++;
                long contactId = it.next().longValue();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ProviderSyncHelper.CardsColumns.CONTENT_URI);
                builder.withSelection("contact_id=" + contactId + " AND group_id=" + _groupId, null);
                operations.add(builder.build());
                // An extra sync operation is queued only when the helper builds one for this
                // contact.
                ContentProviderOperation operation = ProviderSyncHelper.buildSyncOperation(this.context, contactId, 3, true);
                if (operation != null) {
                    operations.add(operation);
                }
                // Progress while building is held below the total. With 100 contacts, item 50
                // gives min(49, 98) = 49 and item 100 gives 98. With one contact the cap is -1,
                // which the floor below raises to 0.
                int _progress = (int) Math.min(((float) i) * 0.98f, (float) (totalProgress - 2));
                if (_progress <= 0) {
                    _progress = 0;
                }
                progressCallback.onProgress(_progress);
                // Removal goes through the iterator, the only way to shrink the list during
                // iteration without a ConcurrentModificationException.
                it.remove();
            }
            try {
                // All deletes go in one batch, so the bar reaches the full total only after the
                // batch has been applied.
                contentResolver.applyBatch(ProviderSyncHelper.authority, operations);
                progressCallback.onProgress(totalProgress);
                ProviderSyncHelper.requestAutoSync(this.context);
            } catch (Exception e) {
                // The exception is logged and not rethrown, so onPostExecute still dismisses the
                // dialog and runs the callback.
                Util.logError("RemoveOfGroupTask", "remove from group fail,error msg:" + e.getMessage(), e);
            }
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        if (this.context == null) {
            this.context = this.fragment.getActivity();
        }
        // Read here, before the background phase empties the list, so MAX matches the number of
        // contacts.
        int max = this.contactIds.size();
        String title = this.context.getString(R.string.remove_ing);
        if (this.progDialog == null) {
            this.progDialog = new ProgDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putInt("MAX", max);
        this.progDialog.setArguments(bundle);
        if (this.fragment != null) {
            // With a fragment, the dialog targets it with request code 0 and is added through that
            // fragment's manager.
            this.progDialog.setTargetFragment(this.fragment, 0);
            this.progDialog.show(this.fragment.getFragmentManager(), "PROGRESS");
        } else {
            this.progDialog.show(((FragmentActivity) this.context).getSupportFragmentManager(), "PROGRESS");
        }
        super.onPreExecute();
    }

    public static class ProgDialog extends DialogFragment {
        ProgressDialog2 progressBar;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            this.progressBar = new ProgressDialog2(getActivity());
            this.progressBar.setCancelable(false);
            this.progressBar.setProgressStyle(1);
            Bundle bundle = getArguments();
            String title = bundle.getString("TITLE");
            int max = bundle.getInt("MAX");
            this.progressBar.setTitle(title);
            this.progressBar.setMax(max);
            return this.progressBar;
        }

        @Override
        public void dismiss() {
            // A plain dismiss after the activity has saved its state would throw, so loss of state
            // is allowed here.
            dismissAllowingStateLoss();
        }
    }
}
