/*
 * Runs a contact merge on whatever thread executes it and reports the outcome to a Handler. The
 * constructor and init copy their lists into new ArrayLists, so later changes to the caller's
 * lists do not reach the task; tags is kept as passed. run first checks a static cancel flag on
 * MergeContactActivity. Otherwise it calls fillMergeTask with this task and then
 * ContactMerger.merge with the stored fields.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ContactMergeTask implements Runnable {
   private Handler handler;
   private int mergeType;
   private List<MergerContactDetailActivity.DetailItem> primaryDetails;
   private List<MergerContactDetailActivity.DetailItem> secondaryDetails;
   private List<MergerContactDetailActivity.DetailItem> tertiaryDetails;
   private List<Integer> mergeIds;
   private boolean keepPrimary;
   private boolean keepSecondary;
   List<Integer> selectedIds = null;
   private List<String> tags;
   private String note;
   private Activity activity;

   public ContactMergeTask(List<Integer> selectedIds, Activity activity, Handler handler) {
      this.selectedIds = new ArrayList();
      // addAll throws NullPointerException if selectedIds is null; init has the same rule for its
      // four lists.
      this.selectedIds.addAll(selectedIds);
      this.activity = activity;
      this.handler = handler;
   }

   public void init(int mergeType, List<Integer> mergeIds, List<MergerContactDetailActivity.DetailItem> primaryDetails, List<MergerContactDetailActivity.DetailItem> secondaryDetails, List<MergerContactDetailActivity.DetailItem> tertiaryDetails, boolean keepPrimary, boolean keepSecondary, List<String> tags, String note) {
      this.mergeType = mergeType;
      this.mergeIds = new ArrayList();
      this.primaryDetails = new ArrayList();
      this.secondaryDetails = new ArrayList();
      this.tertiaryDetails = new ArrayList();
      this.tertiaryDetails.addAll(tertiaryDetails);
      this.secondaryDetails.addAll(secondaryDetails);
      this.primaryDetails.addAll(primaryDetails);
      this.mergeIds.addAll(mergeIds);
      this.keepPrimary = keepPrimary;
      this.keepSecondary = keepSecondary;
      this.tags = tags;
      this.note = note;
   }

   @Override
   public void run() {
      if (MergeContactActivity.mergeCancelled) {
         // Cancel and failure both send what 273 with arg1 0, so the receiver cannot tell them
         // apart; arg1 1 means merge returned true.
         this.handler.obtainMessage(273, 0, -1).sendToTarget();
      } else {
         // Passing this task lets fillMergeTask act on it before merge reads the fields below.
         MergerContactDetailActivity.fillMergeTask(this.activity, this.selectedIds, true, this);
         if (ContactMerger.merge(this.activity, true, this.mergeType, this.mergeIds, this.tags, this.keepPrimary, this.keepSecondary, this.note, this.primaryDetails, this.secondaryDetails, this.tertiaryDetails)) {
            this.handler.obtainMessage(273, 1, -1).sendToTarget();
         } else {
            this.handler.obtainMessage(273, 0, -1).sendToTarget();
         }

      }
   }
}
