/*
 * Deletes image files whose sync record has folder CamCard_Image and sync_state 0.
 * startClearOriginalImages guards the work with a preference flag and runs the cleaner on a new
 * thread. There, run walks the matching filesyncstate rows and removes each named file from
 * syncImgsDir.
 */
package com.pelrofen.camcard.maintenance;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;

import java.io.File;

public class OriginalImageCleaner implements Runnable{
    private SQLiteDatabase database = null;
    
    /**
     * The constructor is private, so instances come only from startClearOriginalImages; the
     * writable database is opened on the calling thread.
     */
    private OriginalImageCleaner(Context context){
        database = ContactsDatabaseHelper.getInstance(context).getWritableDatabase();
    }
    
    /**
     * 只执行一次，在后台线程中清理未同步成功的原图
     * @param context
     */
    public static void startClearOriginalImages(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(!pref.getBoolean("KEY_PACK_CLEAR_ORI_IMAGE", false)){
            Thread imgProcessor = new Thread(new OriginalImageCleaner(context));
            imgProcessor.start();
            // The flag is committed right after start, without waiting for run to finish, so a
            // later call never starts another thread.
            pref.edit().putBoolean("KEY_PACK_CLEAR_ORI_IMAGE", true).commit();
        }
    }

    @Override
    public void run() {
        /*
         * 清理未同步成功的原图
         */
        String[] columns = new String[]{"file_name"};
        String[] selStrings = new String[] { "CamCard_Image", "0" };
        String sel = "folder=? AND sync_state=?";
        Cursor cursor = database.query("filesyncstate", columns, sel, selStrings, null, null, null);
        if(cursor != null){
            while(cursor.moveToNext()){
                String fileName = cursor.getString(0);
                // Rows with a null or empty file name are skipped. Each delete is wrapped on its
                // own, so one failure does not stop the loop.
                if(!TextUtils.isEmpty(fileName)){
                    try{
                        new File(PathConstants.syncImgsDir, fileName).delete();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            Util.closeCursor(cursor);
        }
    }

    
}
