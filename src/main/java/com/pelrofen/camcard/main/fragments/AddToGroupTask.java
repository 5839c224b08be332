/*
 * Adds a set of contacts to one group in the background behind a non-cancelable progress dialog.
 * onPreExecute shows the dialog with its maximum set to the contact count. doInBackground queues
 * one relationship insert per contact, plus any sync operation, then applies them as one batch and
 * notifies the card and group URIs. onProgressUpdate moves the bar and onPostExecute dismisses the
 * dialog, which is shared between these steps through the progressDialog field.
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
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.ArrayList;

import ui.progress.ProgressDialog2;

public class AddToGroupTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Filled lazily from the fragment's activity in doInBackground. When fragment is null this
     * field must already hold a FragmentActivity, because onPreExecute and showProgressDialog read
     * it.
     */
    Context context = null;
    long[] contactIds;
    long targetGroupId;
    Fragment fragment;
    AddToGroupTask.ProgressDialogFragment progressDialog;

    public AddToGroupTask(long[] cids, long tgid, Fragment fragment) {
        this.contactIds = cids;
        this.targetGroupId = tgid;
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        long[] contactIds = this.contactIds;
        long targetGroupId = this.targetGroupId;
        // A null id array or a group id of zero or below skips all work and still returns true.
        if (contactIds != null && targetGroupId > 0L) {
            if (this.context == null) {
                this.context = this.fragment.getActivity();
            }

            ArrayList<ContentProviderOperation> opList = new ArrayList<>();
            int count = contactIds.length;
            // Incremented before use, so the first contact reports from step 2. With 10 contacts
            // the first gives int(min(1.96, 8)) = 1 and the last gives int(min(10.78, 8)) = 8;
            // with one contact, min(1.96, -1) = -1 is clamped to 0 below.
            int step = 1;

            for (long id : contactIds) {
                ++step;
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI);
                builder.withValue("contact_id", id);
                builder.withValue("group_id", targetGroupId);
                opList.add(builder.build());
                // Each contact may add a second operation, so the batch holds between count and 2
                // × count operations.
                ContentProviderOperation syncOperation = ProviderSyncHelper.buildSyncOperation(this.context, id, 3, true);
                if (syncOperation != null) {
                    opList.add(syncOperation);
                }

                // progress stays a little behind the real count until the batch is applied
                int progress = (int) Math.min(step * 0.98F, count - 2);
                if (progress <= 0) {
                    progress = 0;
                }
                this.publishProgress(new Integer[]{progress});
            }

            // All inserts apply as one batch. Observers are notified and the bar reaches count
            // only when the batch succeeds. Failures are logged and the task returns false.
            try {
                ContentResolver resolver = this.context.getContentResolver();
                resolver.applyBatch(ProviderSyncHelper.authority, opList);
                resolver.notifyChange(ProviderSyncHelper.CardDataAllColumns.GROUP_URI, null);
                resolver.notifyChange(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, null);
                resolver.notifyChange(ProviderSyncHelper.CardDataAllColumns.CONTENT_URI, null);
                resolver.notifyChange(ProviderSyncHelper.CardSearchColumns.CONTENT_URI, null);
                resolver.notifyChange(ProviderSyncHelper.CardSearchColumns.GROUP_URI, null);
                resolver.notifyChange(ProviderSyncHelper.CardsColumns.CONTENT_URI, null);
                this.publishProgress(new Integer[]{count});
                // Sync is requested only after the batch and all notifications succeed; an
                // exception from any of them skips it.
                ProviderSyncHelper.requestAutoSync(this.context);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        // Runs on the UI thread for both results; the Boolean is not otherwise used here.
        if (this.progressDialog != null) {
            this.progressDialog.dismissAllowingStateLoss();
        }

        super.onPostExecute(b);
    }

    @Override
    protected void onPreExecute() {
        if (this.fragment != null) {
            this.showProgressDialog(this.contactIds.length, this.fragment.getString(R.string.loading));
        } else {
            this.showProgressDialog(this.contactIds.length, this.context.getString(R.string.loading));
        }

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0].intValue();
        // progressBar stays null until the dialog fragment's onCreateDialog has run, so updates
        // that arrive before that are ignored.
        if (this.progressDialog != null && this.progressDialog.progressBar != null) {
            this.progressDialog.progressBar.setProgress(progress);
        }

    }

    /**
     * Reuses the held dialog fragment if there is one and replaces its arguments; onCreateDialog
     * reads the TITLE and MAX keys back. With a fragment, the dialog targets it and is shown
     * through that fragment's manager; otherwise context is cast to FragmentActivity to get its
     * manager.
     */
    void showProgressDialog(int count, String title) {
        if (this.progressDialog == null) {
            this.progressDialog = new AddToGroupTask.ProgressDialogFragment();
        }

        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putInt("MAX", count);
        this.progressDialog.setArguments(args);
        if (this.fragment != null) {
            this.progressDialog.setTargetFragment(this.fragment, 0);
            this.progressDialog.show(this.fragment.getFragmentManager(), "PROGRESS");
        } else {
            this.progressDialog.show(((FragmentActivity) this.context).getSupportFragmentManager(), "PROGRESS");
        }

    }

    public static class ProgressDialogFragment extends DialogFragment {
        ProgressDialog2 progressBar;

        @Override
        public void dismiss() {
            // Sends every dismiss through the state-loss variant, so closing after the host has
            // saved its state does not throw.
            this.dismissAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            this.progressBar = new ProgressDialog2(this.getActivity());
            this.progressBar.setCancelable(false);
            this.progressBar.setStyle(1);
            // Relies on the arguments that showProgressDialog sets before show.
            Bundle args = this.getArguments();
            String title = args.getString("TITLE");
            int max = args.getInt("MAX");
            this.progressBar.setTitle(title);
            this.progressBar.setMax(max);
            return this.progressBar;
        }
    }
}
