/*
 * Uploads upload info for every card of the current account, then clears the first-upload
 * preference flag if no upload failed. It queries card ids filtered by sync_account_id and builds
 * one BaseJsonObj per card through UploadInfoUtil. It collects their JSON into an array and sends
 * the array with TianShuAPI.uploadUnregistered each time it reaches 50 entries. It sends whatever
 * is left at the end. Example: 120 usable cards go out as batches of 50, 50 and 20. A failed batch
 * stops the loop, and cards after it are never sent.
 */
package com.pelrofen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.exception.TianShuException;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;

final class VcfUploadTask implements Runnable {
   
   final Context context;
   final SharedPreferences preferences;
   
   VcfUploadTask(Context context,SharedPreferences preferences) {
         super();
         this.context = context;
         this.preferences = preferences;
    }

   public void run() {
       // The current account id is read from the BcrApplication instance, so the application
       // context must be that class or the cast fails.
       long current_account = 
         ((BcrApplication)context.getApplicationContext())
            .getCurrentAccountId();
       Cursor query = context.getContentResolver().query(
               ProviderSyncHelper.CardsColumns.CONTENT_URI,
               new String[]{"_id"},
               AppUtils.concatStringLong("sync_account_id=", 
                     current_account), 
                     null, 
                     null);
      JSONArray array = new JSONArray();
      
        // Stays true when the query returns null or yields no cards, so the flag is then cleared
        // without any upload.
        boolean succes_upload = true;
        if(query != null) {
         while (query.moveToNext()) {
            long cursorId = query.getLong(0);
            BaseJsonObj buildUploadInfo = 
                  UploadInfoUtil.buildUploadInfo(this.context, cursorId);
            // Cards with no upload info are skipped and do not count toward the batch of 50.
            if (buildUploadInfo == null) {
               continue;
            }
            try {
               // A card whose JSON conversion fails is only logged and left out of the batch.
               array.put(buildUploadInfo.toJSONObject());
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // Upload in batches of 50, stop at the first failure
            if(array.length() == 50) {
               try {
                  TianShuAPI.uploadUnregistered(BcrApplication.deviceId, 
                        array.toString(), AppUrls.getUrl());
                  Util.d("UploadInfoUtil", "first upload success!");
               } catch (TianShuException ex) {
                  succes_upload = false;
                  Util.d(
                        "UploadInfoUtil",
                        AppUtils.printStackAndBuild(ex, 
                              "first upload failed!")
                                 .append(ex.getErrorCode()).append(",").append(ex.getErrorMsg()).toString());
               }
               
               // The array is reset before the failure check, so after a failed batch the final
               // upload below finds it empty and sends nothing.
               array = new JSONArray();
               if(!succes_upload)
                  break;
            }
         }
         // Closed only on the normal path; an exception thrown inside the loop would leave the
         // cursor open.
         query.close();
       }
        // Sends the last partial batch, for example the final 20 of 120 cards; on failure only the
        // flag update below is skipped.
        if(array.length() > 0) {
           try {
               TianShuAPI.uploadUnregistered(BcrApplication.deviceId, 
                     array.toString(), AppUrls.getUrl());
               Util.d("UploadInfoUtil", "first upload success!");
           } catch (TianShuException ex) {
              succes_upload = false;
              Util.d(
                     "UploadInfoUtil",
                     AppUtils.printStackAndBuild(ex, "first upload failed!")
                     .append(ex.getErrorCode()).append(",").append(ex.getErrorMsg()).toString());
            }
             
        }   
        // The preference becomes false only when every attempted batch succeeded, so any failure
        // leaves the flag unchanged.
        if(succes_upload) {
           AppUtils.putBooleanPref(preferences, 
                 "key_is_first_upload_unregistered_vcf", false);
        }
    }
}
