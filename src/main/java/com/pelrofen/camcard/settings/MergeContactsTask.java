package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges the given contacts in the background. On success it sets RESULT_OK, then either calls
 * ResultCallback or finishes the activity.
 */
public class MergeContactsTask extends AsyncTask<Void, Void, Boolean> {

    private int mergeMode;
    private Activity activity;
    private boolean mergeNames;
    private boolean mergeCompanies;
    private List<String> selectedKeys;
    private List<Integer> contactIds;
    private List<MergerContactDetailActivity.ContactItem> contactItems1;
    private List<MergerContactDetailActivity.ContactItem> contactItems2;
    private List<MergerContactDetailActivity.ContactItem> contactItems3;
    private String tag;

    public MergeContactsTask(int mergeMode, List<Integer> ids, Activity activity, List<MergerContactDetailActivity.ContactItem> contactItemList, List<MergerContactDetailActivity.ContactItem>contactItem, List<MergerContactDetailActivity.ContactItem>contactItem2, boolean mergeNames, boolean mergeCompanies, List<String> selectedKeys,String tag) {
        this.mergeMode = mergeMode;
        // The three item lists and the ids are copied, so later caller changes don't reach the
        // merge. selectedKeys is kept by reference. A null list throws in addAll.
        contactItems1 = new ArrayList<MergerContactDetailActivity.ContactItem>();
        contactItems2= new ArrayList<MergerContactDetailActivity.ContactItem>();
        contactItems3= new ArrayList<MergerContactDetailActivity.ContactItem>();
        this.contactItems3.addAll(contactItem2);
        this.contactItems2.addAll(contactItem);
        this.contactItems1.addAll(contactItemList);
        this.contactIds = new ArrayList<Integer>();
        this.contactIds.addAll(ids);
        this.activity = activity;
        this.mergeNames = mergeNames;
        this.mergeCompanies = mergeCompanies;
        this.selectedKeys = selectedKeys;
        this.tag = tag;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // The order differs from the constructor: contactItem goes first, then contactItemList, then
      // contactItem2.
      return MergeContactUtil.mergeContacts(activity, false , mergeMode , contactIds , selectedKeys , mergeNames , mergeCompanies , tag,this.contactItems2,this.contactItems1,this.contactItems3);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On false nothing happens: no result is set and the activity stays open.
        if (result) {
            activity.setResult(Activity.RESULT_OK,null);
            if (activity instanceof ResultCallback) {
                ((ResultCallback) activity).onResult(true);
            } else {
                activity.finish();
            }
        }
        super.onPostExecute(result);
    }
}
