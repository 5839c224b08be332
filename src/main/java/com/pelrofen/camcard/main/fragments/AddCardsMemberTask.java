/*
 * Background task that adds a set of contacts to a group through the sync content provider while a
 * progress dialog tracks it. onPreExecute shows a non-cancelable dialog sized to the id count.
 * doInBackground queues one relationship insert, plus an optional sync-state operation, per
 * contact and publishes progress as it goes. It then applies everything in one batch and notifies
 * the affected URIs, and onPostExecute dismisses the dialog. contactIds must be non-null because
 * onPreExecute reads its length. Without a fragment, the package-visible context field must be set
 * before execute.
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
import androidx.fragment.app.FragmentManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;

public class AddCardsMemberTask extends AsyncTask<Void, Integer, Boolean> {

    long[] contactIds;
    long groupId;
    /**
     * The same dialog is reused across showProgress calls; only its arguments are replaced.
     */
    ProgDialog progressDialog;
    Fragment fragment;
    /**
     * When unset, this is filled in doInBackground from the fragment's activity. It also hosts the
     * dialog when there is no fragment.
     */
    Context context = null;

    /**
     * dismiss allows state loss so the dialog can still close after its host has saved its state.
     */
    public static class ProgDialog extends DialogFragment{
        /**
         * This stays null until onCreateDialog runs, so earlier setProgress calls have no effect.
         */
        ProgressDialog2 progressView;
        @Override
        public void dismiss() {
            dismissAllowingStateLoss();
        }

        public void setProgress(int progress){
            if(progressView != null){
                progressView.setProgress(progress);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            progressView = new ProgressDialog2(getActivity());
            progressView.setCancelable(false);
            progressView.setProgressStyle(1);
            // The TITLE and MAX arguments are required, exactly as showProgress stores them.
            Bundle args = getArguments();
            String title = args.getString("TITLE");
            int max = args.getInt("MAX");
            progressView.setTitle(title);
            progressView.setMax(max);
            return progressView;
        }
    }

    public AddCardsMemberTask(long[] contactIds, long groupId, Fragment fragment) {
        this.contactIds = contactIds;
        this.groupId = groupId;
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // With null ids or a group id of zero or less, nothing is written and the task still
        // returns true.
        if (contactIds != null && groupId > 0) {
            if(context == null){
                context = fragment.getActivity();
            }
            int max = contactIds.length;
            int i = 1;
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (long aId : contactIds) {
                // The counter is bumped before use, so the first contact reports i = 2.
                i++;
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI);
                builder.withValue("contact_id", aId);
                builder.withValue("group_id", groupId);
                ops.add(builder.build());
                // The helper may return null, in which case only the relationship insert is queued
                // for this contact.
                ContentProviderOperation cpo = ProviderSyncHelper.buildSyncOperation(context, aId, 3, true);
                if (cpo != null) {
                    ops.add(cpo);
                }
                // The float minimum is truncated to an int and capped at max - 2. With 10 ids, the
                // first contact gives min(1.96, 8), which is 1, and the last gives min(10.78, 8),
                // which is 8. With one id, max - 2 is -1, which is clamped to 0. The bar reaches
                // max only after the batch succeeds.
                int addPos = (int)Math.min(i * 0.98f, max - 2);
                if(addPos <= 0){
                    addPos = 0;
                }
                // Each call is delivered to onProgressUpdate on the UI thread.
                publishProgress(addPos);
            }
            // all inserts and state updates go through one applyBatch; on failure the error is
            // logged, the bar stops short of max and the result is false
            try {
                ContentResolver contentResolver = context.getContentResolver();
                contentResolver.applyBatch(ProviderSyncHelper.authority, ops);
                // Every URI whose observers show contacts, cards, group counts or relationships is
                // notified so their cursors reload.
                contentResolver.notifyChange(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null);
                contentResolver.notifyChange(ProviderSyncHelper.CardSearchColumns.CONTENT_URI, null);
                contentResolver.notifyChange(ProviderSyncHelper.CardDataAllColumns.CONTENT_URI, null);
                contentResolver.notifyChange(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, null);
                contentResolver.notifyChange(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, null);
                contentResolver.notifyChange(ProviderSyncHelper.CardsColumns.CONTENT_URI, null);
                publishProgress(max);
                // Sync is requested only after the local batch and notifications have succeeded.
                ProviderSyncHelper.requestAutoSync(context);
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        if(fragment != null) {
            // The dialog title comes from the fragment when one exists, otherwise from the
            // context.
            showProgress(contactIds.length, fragment.getString(R.string.loading));
        }else{
            showProgress(contactIds.length, context.getString(R.string.loading));
        }
        super.onPreExecute();
    }

    void showProgress(int max, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgDialog();
        }
        Bundle b = new Bundle();
        b.putString("TITLE", msg);
        b.putInt("MAX", max);
        progressDialog.setArguments(b);
        if(fragment != null) {
            progressDialog.setTargetFragment(fragment, 0);
            progressDialog.show(fragment.getFragmentManager(), "PROGRESS");
        }else{
            // Without a fragment, the context must be a FragmentActivity or this cast fails.
            FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
            progressDialog.show(fm, "PROGRESS");
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (progressDialog != null) {
            // The dialog closes whether the batch succeeded or not.
            progressDialog.dismiss();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first published value is used.
        int pos = values[0];
        if (progressDialog != null) {
            progressDialog.setProgress(pos);
        }
    }

}
