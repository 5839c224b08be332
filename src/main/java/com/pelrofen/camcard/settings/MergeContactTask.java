/*
 * A Runnable that merges contacts and reports the outcome to a Handler as message 273, with arg1 1
 * for success and 0 otherwise. The constructor copies the selected ids. setMergeParams copies the
 * id and contact lists into fresh lists and keeps the flags, account names and merge key. run
 * either skips the merge while MergeContactActivity.isInForeground is set, or loads merge data and
 * then calls MergeContactUtil.mergeContacts with the stored values.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pelrofen.camcard.settings.MergerContactDetailActivity.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class MergeContactTask implements Runnable {
    private int mainCardId;
    private List<Integer> contactIds;
    private List<String> accountNames;
    private List<ContactItem> sourceArrayList;
    private List<ContactItem> targetArrayList;
    private List<ContactItem> extraArrayList;
    private boolean keepFirst;
    private boolean overwrite;
    private String mergeKey;
    private Activity activity;

    List<Integer> selectedIds = null;

    private Handler handler;
    /**
     * Copies ids, so later changes to the caller's list leave selectedIds untouched.
     */
    public MergeContactTask(List<Integer> ids, Activity activity, Handler handler) {
        selectedIds = new ArrayList<Integer>();
        selectedIds.addAll(ids);
        this.activity = activity;
        this.handler = handler;
    }

    public void setMergeParams(int mainCardId,
            List<Integer> itemIds,
            List<ContactItem> mergerContactTagets,
            List<ContactItem> mergeContactSouces,
            List<ContactItem> targetArrayList,
            boolean keepFirst,
            boolean overWrite,
            List<String> accountNames,
            String mergeKey) {
        this.mainCardId = mainCardId;
        this.contactIds = new ArrayList<Integer>();
        this.sourceArrayList = new ArrayList<MergerContactDetailActivity.ContactItem>();
        this.targetArrayList = new ArrayList<MergerContactDetailActivity.ContactItem>();
        this.extraArrayList = new ArrayList<MergerContactDetailActivity.ContactItem>();

        // The targetArrayList argument goes to extraArrayList and mergerContactTagets to
        // targetArrayList; mergeContacts receives source, target and extra in that order.
        // accountNames is kept by reference, not copied.
        this.extraArrayList.addAll(targetArrayList);
        this.targetArrayList.addAll(mergerContactTagets);
        this.sourceArrayList.addAll(mergeContactSouces);
        this.contactIds.addAll(itemIds);

        this.keepFirst = keepFirst;
        this.overwrite = overWrite;
        this.accountNames = accountNames;
        this.mergeKey = mergeKey;

    }
    @Override
    public void run() {
        // While MergeContactActivity is in the foreground, the handler gets a failure message
        // (arg1 0) and no merge is run.
        if (MergeContactActivity.isInForeground) {
            Message message = handler.obtainMessage(273, 0, -1);
            message.sendToTarget();
        } else {
            // loadMergeData runs first and is handed this task; mergeContacts then gets whatever
            // setMergeParams last stored, with fields it never set passed as null, 0 or false.
            MergerContactDetailActivity.loadMergeData(activity, selectedIds, true, this);
            boolean result = MergeContactUtil.mergeContacts(activity,
                    true,
                    mainCardId,
                    contactIds,
                    accountNames,
                    keepFirst,
                    overwrite,
                    mergeKey, sourceArrayList, targetArrayList, extraArrayList);
            if (result) {
                Message message = handler.obtainMessage(273, 1, -1);
                message.sendToTarget();
            } else {
                Message message = handler.obtainMessage(273, 0, -1);
                message.sendToTarget();
            }
        }
    }

}
