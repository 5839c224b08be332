/*
 * Resolves a content Uri to a file path off the main thread. When given an Activity it shows a
 * progress dialog while the work runs, and it hands the path to an optional listener on the main
 * thread.
 */
package com.pelrofen.camcard.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelrofen.camcard.Util;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

public class GetImageTask extends AsyncTask {
   private Context context;
   private ProgressDialog2 progressDialog;
   private GetImageTask.ImageResultListener listener;

   public GetImageTask(Context context) {
      this.context = context;
   }

   public void setListener(GetImageTask.ImageResultListener listener) {
      this.listener = listener;
   }

   @Override
   protected Object doInBackground(Object[] params) {
      // params[0] must be the Uri to resolve; any other type fails the cast.
      Uri uri = (Uri)params[0];
      Util.d("GetImageTask", "uri=" + uri);
      String path = Util.getPathFromUri(this.context, uri);
      AppUtils.logStringPair("path=", path, "GetImageTask");
      return path;
   }

   @Override
   protected void onPostExecute(Object result) {
      String path = (String) result;
      super.onPostExecute(path);
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

      if (this.listener != null) {
         this.listener.onResult(path);
      }

   }

   @Override
   protected void onPreExecute() {
      // A dialog needs an Activity window, so a plain Context gets no progress dialog, and
      // onPostExecute then finds progressDialog null and skips the dismiss.
      if (this.context instanceof Activity) {
         this.progressDialog = new ProgressDialog2(this.context);
         this.progressDialog.show();
      }

      super.onPreExecute();
   }

   public interface ImageResultListener {
      void onResult(String path);
   }
}
