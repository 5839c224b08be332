/*
 * Repairs where card image files live and which account owns their sync records. The first pass
 * moves or copies images into the sync images directory for pending CamCard_Image rows. If the
 * current account is the default no-account user, it only sets the fix_4_1_bug preference.
 * Otherwise it reassigns the default account's file sync rows to the account of the contact whose
 * image path ends with that file name, applies those updates as one batch, and then rewrites each
 * account's uid inside image paths to 'sync_imgs'. The flag is written only on those exits; an
 * exception or a failed batch leaves it unset.
 */
package com.pelrofen.camcard;

import android.content.ContentProviderOperation;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;

import java.io.File;
import java.util.ArrayList;

class FixAccountDataRunnable implements Runnable {
    /**
     * Supplies the context used for the application account, the database helper, the content
     * resolver and the preferences.
     */
    final BcrApplication.Fix41BugRunnable holder;

    FixAccountDataRunnable(BcrApplication.Fix41BugRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {

            // Account may be null; the later checks skip the default-account test and the id
            // filter in that case.
            final BcrApplication.AccountState account = ((BcrApplication) holder.context.getApplicationContext()).getCurrentAccount();
            ContactsDatabaseHelper dbHelper = ContactsDatabaseHelper.getInstance(holder.context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            File syncImgs = new File(PathConstants.syncImgsDir);
            File imgsDir = new File(PathConstants.imgsDir);

            // Sorting by sync_account_id groups rows of one account together, so the folder path
            // below is rebuilt only when the account changes.
            Cursor c = holder.context.getContentResolver().query(CardContract.FileSyncStateColumns.CONTENT_URI,
                    new String[]{"file_name", "_id", "sync_account_id"},
                    "sync_state IN(1,3) AND folder='CamCard_Image'",
                    null,
                    "sync_account_id DESC");
            if (c != null) {
                String folder = null;
                // Starting at -1 forces the folder to be computed on the first row.
                long aid_bak = -1;
                while (c.moveToNext()) {
                    String fileName = c.getString(0);
                    long aid = c.getLong(2);
                    Util.d("BcrApplication", "fileName=" + fileName + " aid=" + aid);
                    if (aid_bak != aid) {
                        aid_bak = aid;
                        folder = PathConstants.bcrDir + "/" + Util.getAccountDirName(holder.context, aid_bak) + "/";
                    }

                    File aimgs = new File(folder);

                    File syncFile = new File(syncImgs, fileName);
                    File aImgFile = new File(aimgs, fileName);
                    File image = new File(imgsDir, fileName);
                    Util.d("BcrApplication", syncFile.getAbsolutePath() + ":" + syncFile.exists() + "  " + aImgFile.getAbsolutePath() + ":" + aImgFile.exists());
                    // A per-account copy is moved into sync_imgs; failing that, the shared images
                    // copy is duplicated there. An existing sync file is never overwritten.
                    if (!syncFile.exists() && aImgFile.exists()) {
                        aImgFile.renameTo(syncFile);
                    } else if (!syncFile.exists() && image.exists()) {
                        if (!Util.copyFile(image, syncFile)) {
                            Util.d("BcrApplication", "copy failed: " + image.getAbsolutePath());
                        }
                    }
                }
                c.close();
            }

            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(holder.context);
            // The default no-account user has no records to hand over, so the run is marked done
            // straight away.
            if (account != null && account.uid.equals("noaccount@default")) {
                pref.edit()
                        .putBoolean("fix_4_1_bug", true)
                        .commit();
                return;
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // Selects rows still owned by the default account, leaving out the current account's
            // id when one is known.
            Cursor cursor = holder.context.getContentResolver().query(CardContract.FileSyncStateColumns.CONTENT_URI,
                    new String[]{"file_name", "_id"},
                    "sync_account_id=(SELECT _id from  accounts where account_uid='noaccount@default')" + (account != null ? "  AND sync_account_id!=" + account.id : ""), null, null);
            // A null cursor is treated as nothing to fix, and the flag is set.
            if (cursor == null) {
                pref.edit()
                        .putBoolean("fix_4_1_bug", true)
                        .commit();
                return;
            }
            while (cursor.moveToNext()) {
                String fn = cursor.getString(0);
                long id = cursor.getLong(1);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(CardContract.FileSyncStateColumns.CONTENT_URI);
                // Each update targets one file sync row by its _id.
                builder.withSelection("_id=" + id, null);

                // LIKE with a leading % matches data2 values that end with the file name. Each
                // matching contact adds one update built from the same builder, so several matches
                // queue several updates for the same row, applied in list order.
                Cursor cursor2 = db.rawQuery("select contacts.sync_account_id from contacts,contacts_data where contacts_data.contact_id=contacts._id"
                        + " and contacts_data.content_mimetype in(12,13)"
                        + " and contacts_data.data2 like ?", new String[]{"%" + fn});
                if (cursor2 != null) {
                    while (cursor2.moveToNext()) {
                        builder.withValue("sync_account_id", cursor2.getLong(0));
                        operations.add(builder.build());
                    }
                    cursor2.close();
                }

            }
            cursor.close();
            try {
                // If the batch fails, the method returns before the path rewrite, leaving the flag
                // unset.
                holder.context.getContentResolver().applyBatch("com.android.contacts", operations);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // For every account, replaces that account's uid text inside the image paths in data2
            // with 'sync_imgs', skipping the def_mycard contact when its id is positive. For
            // example, uid "u1" and data2 ".../u1/a.jpg" become ".../sync_imgs/a.jpg".
            Cursor c2 = db.query("accounts", new String[]{"account_uid", "def_mycard"}, null, null, null, null, null);
            if (c2 != null) {
                while (c2.moveToNext()) {
                    String uid = c2.getString(0);
                    long cid = c2.getLong(1);
                    db.execSQL("update contacts_data set data2=replace(data2,?,'sync_imgs') WHERE content_mimetype IN(12,13)"
                            + (cid > 0 ? " AND contact_id!=" + cid : ""), new Object[]{String.valueOf(uid)});
                }
                c2.close();
            }

            // Reached only after every step has completed, so a run that stopped early is
            // attempted again on the next call.
            pref.edit()
                    .putBoolean("fix_4_1_bug", true)
                    .commit();


        } catch (Exception e) {
            // Any failure is logged only, and the flag stays unset.
            e.printStackTrace();
        }
    }
}
