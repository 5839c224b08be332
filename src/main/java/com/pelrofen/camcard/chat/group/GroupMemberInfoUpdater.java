/*
 * Runnable that waits ten seconds, then reads every row of the local gmembers table. It passes
 * each member's name, company and position through the chat callbacks' resolveUrl and writes the
 * results to data1, data2 and data3. Reads go straight to the given SQLiteDatabase. Writes go
 * through the ContentResolver as one batch on the card authority. Because it sleeps and queries
 * the database, running it on the main thread would block that thread.
 */
package com.pelrofen.camcard.chat.group;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.provider.CardContract;

import java.util.ArrayList;

public class GroupMemberInfoUpdater implements Runnable {
   private Context context = null;
   private SQLiteDatabase database = null;

   public GroupMemberInfoUpdater(Context context, SQLiteDatabase db) {
      this.context = context;
      this.database = db;
   }

   public void run() {
      try {
         new Thread();
         // The 10000 ms pause comes before the query. An interruption is only logged, and the
         // update still runs.
         Thread.sleep(10000L);
      } catch (Exception e) {
         e.printStackTrace();
      }

      ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
      String[] projection = new String[]{"_id", "name", "company", "position"};
      Cursor cursor = this.database.query("gmembers", projection, (String)null, (String[])null, (String)null, (String)null, (String)null);
      if(cursor != null) {
         // The callbacks are fetched once and used for every row, so they must be registered with
         // the holder before this runs.
         ChatCallbackHolder.ChatCallbacks cb = ChatCallbackHolder.getInstance().getCallbacks();
         int idIndex = cursor.getColumnIndex(projection[0]);
         int nameIndex = cursor.getColumnIndex(projection[1]);
         int cmpIndex = cursor.getColumnIndex(projection[2]);
         int posIndex = cursor.getColumnIndex(projection[3]);

         while(cursor.moveToNext()) {
            long id = cursor.getLong(idIndex);
            String name = cursor.getString(nameIndex);
            String company = cursor.getString(cmpIndex);
            String position = cursor.getString(posIndex);
            // Each row becomes one update addressed by its _id under GroupMembers.CONTENT_URI.
            // Null column values are passed to resolveUrl as they are.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(CardContract.GroupMembers.CONTENT_URI, id));
            builder.withValue("data1", cb.resolveUrl(name));
            builder.withValue("data2", cb.resolveUrl(company));
            builder.withValue("data3", cb.resolveUrl(position));
            operations.add(builder.build());
         }

         try {
            // An empty table sends no batch, and a failing batch is only logged.
            if(operations.size() > 0) {
               this.context.getContentResolver().applyBatch(CardContract.AUTHORITY, operations);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // The cursor is closed after the batch attempt, whether or not that attempt succeeded.
         cursor.close();
      }

   }
}
