/*
 * Finds groups of likely duplicate contacts by handing the app database file path and the current
 * account id to a native library, which reads the file by path. Each call builds that path under
 * the app's data directory and wraps the native call in a transaction on the helper's readable
 * database. getDuplicateGroupCount uses getDuplicateArray in rough mode and counts groups from
 * adjacent group ids. MergerResultItem carries one contact per result, with its group, name and
 * shared or unique phones and companies, and sorts newest first.
 */
package com.pelrofen.nativelib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.log.LogAgent2;

import java.io.Serializable;

/**
 * 用于给外部通讯报提供合并算法
 *
 */

public class ContactMerger {

    /**
     * Search modes passed through to the native search; getDuplicateArray also picks its timing
     * event by mode.
     */
    public static final int MODE_ROUGH = 0;

    public static final int MODE_ACCURATE =  1;



    static {
        System.loadLibrary("contacts-lib");
    }

    public static native boolean isSupportNative(String file);

    public static native MergerResultItem[] getDuplicateArrayNative(String file, long user, int mode);


    public static boolean isSupportNative(Context ctx) {
        // The database file sits in a databases folder beside the app's files directory; native
        // code opens it by this path.
        String file = ctx.getFilesDir().getParent()+"/databases/camcard.db";
        ChatMediaUtils.logInfo("ContactMerger", "file="+file);
        SQLiteDatabase dba = ContactsDatabaseHelper.getInstance(ctx).getReadableDatabase();
        // A transaction is held on the helper's connection while the native check reads the same
        // file, and it is marked successful before it ends.
        dba.beginTransaction();
        boolean supported = isSupportNative(file);
        dba.setTransactionSuccessful();
        dba.endTransaction();
        return supported;
    }

    /**
     * 获取通讯录需要合并的组数
     * @return 组数
     */
    public static int getDuplicateGroupCount(Context ctx){
        // Counts the places where groupId changes between neighbours, so items of one group must
        // be contiguous. For example, groups 1,1,2,2,3 give 3. A null result or fewer than two
        // items gives 0.
        int res =0;
        MergerResultItem[] items = ContactMerger.getDuplicateArray(ctx, MODE_ROUGH);
        if(items != null){
            if(items.length > 1) {
                AppUtils.logBuilderInt(AppUtils.newBuilderOf("getDuplicateGroupCount items.length "), items.length, "ContactMerger");
                // A list of two or more items starts with one group, and each change of group id
                // adds one.
                res = 1;
                for (int i = 0; i < items.length-1; i++) {
                    if (items[i].getGroupId() != items[i+1].getGroupId()) {
                        res++;
                    }
                }
            }
        }
        AppUtils.logStringInt("getDuplicateGroupCount count ", res, "ContactMerger");
        return res;
    }


    /**
     * 获取所有相似详情列表
     * @param ctx
     * @param mode
     * MODE_ROUGH 粗略查找 MODE_ACCURATE 精确查找
     * @return
     */
    public static MergerResultItem[] getDuplicateArray(Context ctx, int mode) {
        String file = ctx.getFilesDir().getParent()+"/databases/camcard.db";
        // Results are limited to the account the app reports as current; the application context
        // must be a BcrApplication, or this cast throws.
        long user = ((BcrApplication) ctx.getApplicationContext()).getCurrentAccountId();
        MergerResultItem[] result;
        ChatMediaUtils.logInfo("ContactMerger", "file="+file);
        SQLiteDatabase dba = ContactsDatabaseHelper.getInstance(ctx).getReadableDatabase();
        dba.beginTransaction();
        // Only the native call is timed; the elapsed milliseconds go to one of two log events,
        // chosen by mode, and to the debug log.
        long start = System.currentTimeMillis();
        result = getDuplicateArrayNative(file,user, mode);
        long end = System.currentTimeMillis();
        if(mode == MODE_ACCURATE) {
            LogAgent2.logEvent(101049, ((end - start) + ""));
        } else {
            LogAgent2.logEvent(101023, ((end - start) + ""));
        }
        Util.d("ContactMerger", "use time="+(end-start));

        dba.setTransactionSuccessful();
        dba.endTransaction();
        return result;
    }

    public static class MergerResultItem implements Serializable , Comparable<Object>{
        int groupId;
        long id;
        /**
         * Neither constructor sets this, so it stays 0 unless assigned; compareTo orders items by
         * it.
         */
        public long lastModifyTime;
        String name;
        String[] duplicatedPhone;
        String[] duplicatedCompany;
        String[] uniquePhone;
        String[] uniqueCompany;

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String[] getDuplicatedPhone() {
            return duplicatedPhone;
        }

        public void setDuplicatedPhone(String[] duplicatedPhone) {
            this.duplicatedPhone = duplicatedPhone;
        }

        public String[] getDuplicatedCompany() {
            return duplicatedCompany;
        }

        public void setDuplicatedCompany(String[] duplicatedCompany) {
            this.duplicatedCompany = duplicatedCompany;
        }

        public String[] getUniquePhone() {
            return uniquePhone;
        }

        public void setUniquePhone(String[] uniquePhone) {
            this.uniquePhone = uniquePhone;
        }

        public String[] getUniqueCompany() {
            return uniqueCompany;
        }

        public void setUniqueCompany(String[] uniqueCompany) {
            this.uniqueCompany = uniqueCompany;
        }

        /**
         * The unique phone and company arrays stay null with this constructor.
         */
        public MergerResultItem(int groupId, long id, String name, String[] duplicatedPhone, String[] duplicatedCompany) {
            this.groupId = groupId;
            this.id = id;
            this.name = name;
            this.duplicatedCompany = duplicatedCompany;
            this.duplicatedPhone = duplicatedPhone;
        }

        public MergerResultItem(){
        }

        @Override
        public int compareTo(Object another) {
            if(another != null && another instanceof MergerResultItem){
                Long otherTime =((MergerResultItem) another).lastModifyTime;
                Long thisTime = lastModifyTime;
                return otherTime.compareTo(thisTime) ;
            }
            return 0;
        }
    }
}
