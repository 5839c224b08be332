/*
 * Copies every card's image files under a prefix path and repoints their data rows at the copies,
 * showing progress in a dialog. onPreExecute runs first on the UI thread: it queries all card ids,
 * stores the count in owner.maxProgress and either cancels or shows the owner's dialog.
 * doInBackground then walks that cursor. For each card it rewrites matching rows into one list of
 * update operations and reports progress to owner.handler. It applies the list in one batch at the
 * end. onPostExecute dismisses the dialog through InitUtil. The cursor is shared state that
 * onPreExecute opens and doInBackground consumes and closes.
 */
package com.pelrofen.util;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.filesync.FileSyncAdapter;

import java.util.ArrayList;

class ContactSyncTask extends AsyncTask {

   final Context context;
   /**
    * Opened in onPreExecute and closed at the end of doInBackground, so the task must run through
    * execute for both steps to happen.
    */
   Cursor cursor;
   final String prefix;
   final InitUtil owner;
   
   ContactSyncTask(final InitUtil initUtil, String m,
         Context context) {
      super();
      owner = initUtil;
      prefix = m;
      this.context = context;
   }
   protected Object doInBackground(Object aobj[])
   {
      // Work runs only if onPreExecute got a cursor and counted at least one card; otherwise
      // nothing is copied and the cursor is not touched here.
      if (cursor != null && owner.maxProgress > 0){

      ArrayList arraylist = new ArrayList();
      FileSyncAdapter syncAdapter = FileSyncAdapter.getInstance(
            prefix, "CamCard_Image");

      int i = 0;
      while (cursor.moveToNext()) {
         Uri uri = ContentUris.withAppendedId(
               ProviderSyncHelper.ContactsDataColumns.PERSON_URI, 
               cursor.getLong(0));
         // Only data rows of this card whose content_mimetype is 12 or 13 are read; column 1
         // (data1) is taken as the source image path.
         Cursor tempCursor = owner.context.getContentResolver().query(uri, 
               new String[] { "_id", "data1"}, 
               "content_mimetype IN (12,13)", 
               null, 
               null );
         if(tempCursor != null) {
            
            // Copy each image under the prefix and point data2 at the new path
            while (tempCursor.moveToNext()) {
               String imagePath = tempCursor.getString(1);
               if (!TextUtils.isEmpty(imagePath)) {
                  String fileName = Util.getFileName(imagePath);
                  // A failed copy skips only the sync registration; the data2 update below is
                  // still queued for the new path.
                  if (Util.copyFile(imagePath, prefix + fileName) && syncAdapter != null) {
                     syncAdapter.addLocalFile("noaccount@default", fileName);
                  }
                  long dataId = tempCursor.getLong(0);
                  Uri dataUri = ContentUris.withAppendedId(
                     ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, dataId);
                  android.content.ContentProviderOperation.Builder builder 
                        = ContentProviderOperation.newUpdate(dataUri);
                  builder.withValue(
                        "data2", 
                        prefix + fileName);
                  // Updates are collected rather than applied one by one, so all rows change in
                  // the single applyBatch call after the loop.
                  arraylist.add(builder.build());
               }
            }
            tempCursor.close();
         }
         i++;
         // Message 807 carries the count of cards processed so far in arg1, e.g. 3 after the third
         // card, for ProgressHandler3 to turn into dialog progress.
         owner.handler.sendMessage(
               owner.handler.obtainMessage(807, i, 0));
      }

      if (arraylist.size() > 0) {
         try {
            // A RemoteException or OperationApplicationException is only printed, and the task
            // still finishes normally.
            context.getContentResolver().applyBatch(
                  ProviderSyncHelper.authority, arraylist);
         } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
         } catch (OperationApplicationException oae) {
            oae.printStackTrace();
         }
      }

      cursor.close();
      }
      return null;
   }


   protected void onPostExecute(Object obj)
   {
      try {
         // An IllegalArgumentException from dismissing is caught so a dialog no longer attached to
         // a window does not crash the task.
         InitUtil.dismissDialog(owner);
      } catch (IllegalArgumentException e) {
            e.printStackTrace();
      }
   }


   protected void onPreExecute() {
      cursor = owner.context.getContentResolver().query(
            ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[]{"_id"}, 
            null, null, null);
      // If the query returns null, maxProgress keeps whatever value owner already held.
      if (cursor != null) {
         owner.maxProgress = cursor.getCount();
      }
      
      // With zero cards the task is cancelled and no dialog is shown.
      if(owner.maxProgress < 1) {
         cancel(true);
      } else {
         owner.initProgressDialog();
         owner.dialog.show();
      }
   }
}
