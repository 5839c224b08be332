/*
 * Runs a contact merge in the background and, when it succeeds, sets the activity's result to OK.
 * It then either reports back through ResultCallback or closes the activity. The constructor
 * copies the contact ids and the three item lists into new lists, so later changes to the caller's
 * lists do not reach the merge, while selectedKeys keeps the caller's list.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MergeContactsTask extends AsyncTask<Void, Void, Boolean> {

    private int mainCardId;
    private Activity activity;
    private boolean mergeNames;
    private boolean mergeCompanies;
    private List<String> selectedKeys;
    private List<Integer> contactIds;
    private List<MergerContactDetailActivity.ContactItem> stayItems;
    private List<MergerContactDetailActivity.ContactItem> deleteItems;
    private List<MergerContactDetailActivity.ContactItem> noteStayItems;
    private String tag;

    public MergeContactsTask(int mainCardId, List<Integer> ids, Activity activity, List<MergerContactDetailActivity.ContactItem> stayItemList, List<MergerContactDetailActivity.ContactItem>deleteItemList, List<MergerContactDetailActivity.ContactItem>noteStayItemList, boolean mergeNames, boolean mergeCompanies, List<String> selectedKeys,String tag) {
        this.mainCardId = mainCardId;
        stayItems = new ArrayList<MergerContactDetailActivity.ContactItem>();
        deleteItems= new ArrayList<MergerContactDetailActivity.ContactItem>();
        noteStayItems= new ArrayList<MergerContactDetailActivity.ContactItem>();
        this.noteStayItems.addAll(noteStayItemList);
        this.deleteItems.addAll(deleteItemList);
        this.stayItems.addAll(stayItemList);
        this.contactIds = new ArrayList<Integer>();
        this.contactIds.addAll(ids);
        this.activity = activity;
        this.mergeNames = mergeNames;
        this.mergeCompanies = mergeCompanies;
        this.selectedKeys = selectedKeys;
        this.tag = tag;
    }

    /**
     * Passes false together with every option from the constructor to
     * MergeContactUtil.mergeContacts; the Boolean it returns goes straight to onPostExecute.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
      // The order differs from the constructor: deleteItems goes first, then stayItems, then
      // noteStayItems.
      return MergeContactUtil.mergeContacts(activity, false , mainCardId , contactIds , selectedKeys , mergeNames , mergeCompanies , tag,this.deleteItems,this.stayItems,this.noteStayItems);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On a false result nothing is done, so the activity keeps its previous result and stays
        // open.
        if (result) {
            activity.setResult(Activity.RESULT_OK,null);
            // An activity that implements ResultCallback stays open and handles the result itself;
            // any other activity is finished.
            if (activity instanceof ResultCallback) {
                ((ResultCallback) activity).onResult(true);
            } else {
                activity.finish();
            }
        }
        super.onPostExecute(result);
    }
}
