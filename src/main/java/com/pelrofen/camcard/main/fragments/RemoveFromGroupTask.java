/*
 * Removes a list of contacts from one group in the background while a horizontal progress dialog
 * counts up. onPreExecute shows RemoveProgressDialog sized to the list. doInBackground queues, for
 * each contact, a delete of its relationship row for this group plus an optional sync operation,
 * applies them all in one batch and requests an auto sync. onPostExecute dismisses the dialog and
 * notifies the RemoveGroupListener. The stored list is the caller's own, and when groupId is
 * positive it is drained as it is processed.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.Iterator;

public class RemoveFromGroupTask extends
		AsyncTask<Void, Integer, Boolean> {
	
	private Fragment fragment;
	/**
	 * Resolved from the fragment in onPreExecute, so doInBackground normally reuses it.
	 */
	private Context activity = null;
	long groupId;
	ArrayList<Long> contactIds;
	/**
	 * Created in onPreExecute unless it was already set.
	 */
	RemoveProgressDialog progressDialog;
	
	private RemoveGroupListener listener;
	
	/**
	 * Progress dialog whose title and maximum come from the TITLE and MAX arguments. dismiss()
	 * maps to dismissAllowingStateLoss, so the dialog can close even after the host saved its
	 * state.
	 */
	public static class RemoveProgressDialog extends DialogFragment {
				
		ProgressDialog2 progressBar;
		
		@Override
		public void dismiss() {
			dismissAllowingStateLoss();
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			progressBar = new ProgressDialog2(getActivity());
			// The dialog is not cancelable, so the user cannot back out while the batch runs.
			progressBar.setCancelable(false);
			progressBar.setStyle(ProgressDialog.STYLE_HORIZONTAL);
			
			Bundle bundle = getArguments();
			// Arguments must be set before show, as onPreExecute does. Without them bundle is
			// null.
			String title = bundle.getString("TITLE");
			int max = bundle.getInt("MAX");
			progressBar.setTitle(title);
			progressBar.setMax(max);
			return progressBar;
		}
	}
	
	
	public RemoveFromGroupTask(Fragment fragment, ArrayList<Long> contactIds, long groupId){
		this.fragment = fragment;
		this.contactIds = contactIds;
		this.groupId = groupId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		ArrayList<Long> contactIdList = contactIds;
		long groupId = this.groupId;
    	// When groupId is not positive or the list is null, nothing is removed and no progress is
    	// published.
    	if(groupId > 0 && contactIdList != null) {
    		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            // This is only a fallback, since onPreExecute normally sets activity on the UI thread
            // first.
            if (activity == null) {
    			activity = fragment.getActivity();
			}
        	ContentResolver resover = activity.getContentResolver();
        	final int total = contactIdList.size();
        	ContentProviderOperation.Builder builder = null;
        	int indexProgress = 0;
        	Iterator<Long> iter = contactIdList.iterator();
        	while (iter.hasNext()) {
        	    indexProgress++;
        		long contactId = iter.next();
        		
        		builder = ContentProviderOperation.newDelete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI);
    	    	
    	    	// The selection matches this contact id and this group id, and it is passed with
    	    	// no selection arguments.
    	    	StringBuilder select = AppUtils.buildLongString("contact_id=",
    	    	        contactId, " AND ", "group_id").append("=").append(groupId);
                builder.withSelection(select.toString(), null);
                operationList.add(builder.build());
                // A sync operation for the contact, built with the arguments 3 and true, is added
                // only when the helper returns one.
                ContentProviderOperation operation = ProviderSyncHelper.buildSyncOperation(activity, contactId, 3, true);
                if (operation != null) {
                    operationList.add(operation);
                }

                // During the loop, progress is 98% of the index capped at total minus 2, so the
                // bar reaches total only after applyBatch succeeds. Example: with total 10 and
                // index 10, 9.8 truncates to 9 and is capped to 8. With total 1 the cap is -1, and
                // the floor on the next lines makes it 0.
                int progress = (int) (indexProgress * 0.98f);
                progress = Math.min(progress, total - 2);
                progress = progress <= 0 ? 0 : progress;
                publishProgress(progress);
                // Removing through the iterator drains the list without a
                // ConcurrentModificationException.
                iter.remove();
        	}
        	
        	try {
        	    // Every queued delete and sync operation runs in one applyBatch call. On any
        	    // exception the error is logged, the bar is not set to total and no sync is
        	    // requested.
        	    resover.applyBatch(ProviderSyncHelper.authority, operationList);
                publishProgress(total);
                ProviderSyncHelper.requestAutoSync(activity);
			} catch (Exception e) {
			    Util.error("RemoveOfGroupTask", AppUtils.newBuilderOf("remove from group fail,error msg:").append(
			            e.getMessage()).toString(), e);
			}
    	}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Updates are dropped until the dialog has created its ProgressDialog2.
		if(progressDialog != null && progressDialog.progressBar != null) {
			progressDialog.progressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null) {
		    // The listener is called after this whether or not the batch succeeded.
		    progressDialog.dismissAllowingStateLoss();
		}
		if(listener != null){
			listener.onTaskFinished();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if (activity == null) {
			activity = fragment.getActivity();
		}
		// contactIds must be non-null here, because its size sets the dialog maximum.
		final int count = contactIds.size();
    	final String title = activity.getString(R.string.remove_ing);
    	
    	// An existing dialog is reused and given fresh arguments.
    	if(progressDialog == null){
    		progressDialog = new RemoveProgressDialog();
    	}
    	Bundle bundle = new Bundle();
		bundle.putString("TITLE", title);
		bundle.putInt("MAX", count);
		progressDialog.setArguments(bundle);
    	
    	if(fragment != null){
    	    progressDialog.setTargetFragment(fragment, 0);
    	    progressDialog.show(fragment.getFragmentManager(), "PROGRESS");
    	}else{
    		// This branch casts activity to FragmentActivity to get its support fragment manager.
    		progressDialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "PROGRESS");
    	}
		super.onPreExecute();
	}
	
	/**
	 * Set this before execute so the listener is in place when onPostExecute runs.
	 */
	public void setProgressListener(RemoveGroupListener listener){
		this.listener = listener;
	}
}
