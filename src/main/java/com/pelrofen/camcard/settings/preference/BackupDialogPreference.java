/*
 * Exports the card database, notes and card images as a backup folder when this settings entry is
 * clicked. A background task first checks external storage, then records row counts for cards,
 * card data, groups and relations through the content provider. It encrypts the database file into
 * the backup folder, decrypts it to a scratch copy, and compares the scratch copy's counts with
 * the recorded ones before writing a preferences file and two zip archives. Progress, errors and
 * completion go to a Handler, which updates the progress dialog and shows toasts or a final alert.
 */
package com.pelrofen.camcard.settings.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BCRService;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import app.util.AppUtils;
import log.Log2;
import log.Logger;
import ui.progress.ProgressDialog2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BackupDialogPreference extends Preference {
    static Logger logger = Log2.getLogger("BackupDialogPreference");

    /**
     * Created once in initPreference and shared by the task and the handler; progress values are
     * on a 0 to 100 scale.
     */
    ProgressDialog2 progressDialog;
    /**
     * Set by decryptFile only after a full decrypt and read by verifyExport, so decryptFile must
     * run first.
     */
    private String decodedDbPath;
    /**
     * These four counts are taken from the provider in exportData and checked by verifyExport
     * against the decrypted copy.
     */
    private int cardCateCount = 0;
    private int cardInfoCount = 0;
    private int cardRelateCount = 0;
    private int cardTableCount = 0;

    // DES key, also used as the IV
    private static final byte[] desKeyBytes = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    /**
     * Fixed scratch location for the decrypted copy; each export overwrites it and verifyExport
     * deletes it.
     */
    private static final String decodeDbPath = PathConstants.bcrDir + "decode_" + "camcard.db";

    /**
     * Overwritten with the live card count in ExportTask.onPreExecute.
     */
    int totalCardCount = 100;

    public BackupDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initPreference casts the context to Activity, so this preference must be created with an
        // Activity context.
        initPreference();
    }

    public BackupDialogPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initPreference();
    }

    /**
     * True when there are no cards and at most one group.
     */
    boolean isEmptyBackup() {
        int cardCount = countCards(false, null);
        int groupCount = countCardCategories(false, null);
        // Zero cards and one group returns true; zero cards and two groups returns false.
        return cardCount <= 0 && groupCount <= 1;
    }

    /**
     * Check that the SD card is mounted writable and that there is enough storage space.
     */
    final boolean checkExportEnvironment() {
        boolean result = true;
        // The read-only state is tested first because it also fails the MEDIA_MOUNTED test and
        // needs its own message.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY)) {
            handler.sendMessage(Message
                    .obtain(handler, MSG_SDCARD_READONLY, 0, 0));
            result = false;
        } else if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            handler.sendMessage(Message.obtain(handler,
                    MSG_SDCARD_UNAVAILABLE, 0, 0));
            result = false;
        }
        // Runs even when the SD card check already failed, so two messages can be posted; each
        // non-progress message also dismisses the progress dialog.
        if (!Util.isStorageAvailable(getContext(), true, -1)) {
            handler.sendMessage(Message.obtain(handler,
                    MSG_STORAGE_UNAVAILABLE, 0, 0));
            result = false;
        }
        return result;
    }

    /**
     * With fromCipher false, counts every card row visible through the provider; with true, opens
     * the given database file and counts only this account's contacts.
     */
    final int countCards(boolean fromCipher, String cipherCamcardDb) {
        int count = 0;
        Cursor cursor = null;
        try {
            if (fromCipher) {
                // openOrCreateDatabase creates an empty file if the path is missing; the query
                // then fails on the absent table, the SQLiteException is caught and the count
                // stays 0.
                SQLiteDatabase cipherDB = SQLiteDatabase.openOrCreateDatabase(
                        cipherCamcardDb, null);
                try {
                    long mAccountId = ((BcrApplication)((Activity)getContext()).getApplication()).getCurrentAccountId();
                    cursor = cipherDB.query("contacts",
                            new String[] { "_id" },
                            "sync_state!=2 AND sync_account_id=" + mAccountId, null, null, null, null);
                    if (cursor != null) {
                        count = cursor.getCount();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The database is closed in finally so a failed query does not leave the file
                    // open before verifyExport deletes it.
                    cipherDB.close();
                    cursor = null;
                }
            } else {
                cursor = getContext().getContentResolver().query(
                        ProviderSyncHelper.CardsColumns.CONTENT_URI,
                        new String[] { "_id" }, null,
                        null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts all contacts_data rows; neither branch filters by account or sync state.
     */
    private int countCardInfos(boolean fromCipher, String cipherCamcardDb) {
        int count = 0;
        Cursor cursor = null;
        try {
            if (fromCipher) {
                SQLiteDatabase cipherDB = SQLiteDatabase.openOrCreateDatabase(
                        cipherCamcardDb, null);
                try {
                    cursor = cipherDB.query(
                            "contacts_data",
                            new String[] { "_id" },
                            null, null, null, null, null);
                    if (cursor != null) {
                        count = cursor.getCount();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cipherDB.close();
                    cursor = null;
                }
            } else {
                cursor = getContext().getContentResolver()
                        .query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                new String[] { "_id" },
                                null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts groups; the file branch keeps only the current account's rows with sync_state other
     * than 2, while the provider branch counts all.
     */
    private int countCardCategories(boolean fromCipher, String cipherCamcardDb) {
        int count = 0;
        Cursor cursor = null;
        try {
            if (fromCipher) {
                SQLiteDatabase cipherDB = SQLiteDatabase.openOrCreateDatabase(
                        cipherCamcardDb, null);
                try {
                    long mAccountId = ((BcrApplication)((Activity)getContext()).getApplication()).getCurrentAccountId();
                    cursor = cipherDB.query(
                            "groups",
                            new String[] { "_id" },
                            "sync_account_id = " + mAccountId + " AND sync_state!=2",
                            null, null, null, null);
                    if (cursor != null) {
                        count = cursor.getCount();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cipherDB.close();
                    cursor = null;
                }
            } else {
                cursor = getContext().getContentResolver().query(
                        ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                        new String[] { "_id" }, null,
                        null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts relationship rows using the contact_id column; neither branch applies a filter.
     */
    private int countCardRelations(boolean fromCipher, String cipherCamcardDb) {
        int count = 0;
        Cursor cursor = null;
        try {
            if (fromCipher) {
                SQLiteDatabase cipherDB = SQLiteDatabase.openOrCreateDatabase(
                        cipherCamcardDb, null);
                try {
                    cursor = cipherDB.query(
                            "relationship",
                            new String[] { "contact_id" },
                            null, null, null, null, null);
                    if (cursor != null) {
                        count = cursor.getCount();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cipherDB.close();
                    cursor = null;
                }
            } else {
                cursor = getContext().getContentResolver().query(
                        ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                        new String[] { "contact_id" },
                        null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Execute the export progress, perform it in background thread.
     * @return export progress result
     */
    private boolean exportData() {
        // Runs on the AsyncTask worker thread; any false return makes onPostExecute show the
        // export-failed toast.
        Calendar calendar = Calendar.getInstance();
        StringBuilder exportDbTo = new StringBuilder();
        // Fields are not zero-padded and the month is made 1-based, so a March time at 9:07:02
        // gives parts like "3" and "9-7-2".
        String exportDbName = "" + calendar.get(Calendar.YEAR) + "-"
                    + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DATE) + "-"
                    + calendar.get(Calendar.HOUR_OF_DAY) + "-"
                    + calendar.get(Calendar.MINUTE) + "-"
                    + calendar.get(Calendar.SECOND);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getContext());

        // The checks have already posted their own toasts, so the user also sees the generic
        // failure toast.
        if (!checkExportEnvironment()) {
            return false;
        }

        try {
            int cardCount = countCards(false, null);
            String mAccountName = ((BcrApplication)((Activity)getContext()).getApplication()).getCurrentAccount().getEmail();
            if (mAccountName != null && mAccountName.trim().length() > 0) {
                // With 12 cards and a non-blank account email, the folder name ends in "(12)_"
                // followed by that email; without an email it ends in "(12)".
                exportDbName = exportDbName + "(" + cardCount + ")" + "_" + mAccountName;
            } else {
                exportDbName = exportDbName + "(" + cardCount + ")";
            }
            // These counts are the reference values verifyExport compares with the decrypted copy.
            cardTableCount = countCards(false, null);
            cardInfoCount = countCardInfos(false, null);
            cardCateCount = countCardCategories(false, null);
            cardRelateCount = countCardRelations(false, null);
            // The card count is read twice; if the table changed between the reads, the export
            // stops before any file is written.
            if (cardCount != cardTableCount) {
                // Contacts number is not equal, FAILED!!!
                return false;
            }
        } catch (SQLiteException e) {
            logger.debug("query failed");
        }

        String sdRoot = PathConstants.databasesBackupDir;
        String mCamCardDb = getContext().getPackageName();
        // Path of the app's live database file under the data root, which is encrypted byte for
        // byte below.
        File camcardDbFile = new File(Util.getDataRootPath(getContext())
                + File.separator + mCamCardDb + "/databases/"
                + "camcard.db");
        File backupDirs = new File(sdRoot + "/" + exportDbName);

        // An existing folder with the same name is reused; MSG_BACKUP_DIR_FAILED has no handler
        // case, so it only dismisses the progress dialog.
        if (!backupDirs.exists() && !backupDirs.mkdirs()) {
            handler.sendMessage(Message.obtain(handler, MSG_BACKUP_DIR_FAILED,
                    0, 0));
            return false;
        }

        // ---encrypted camcard.db file----
        exportDbTo.delete(0, exportDbTo.length());
        exportDbTo.append(backupDirs);
        exportDbTo.append("/");
        exportDbTo.append("camcard_cipher");

        File backupDbFile = new File(exportDbTo.toString());
        // Called before the live database file is read for encryption.
        CamCardProvider.release(false);
        boolean success = false;
        try {
            backupDbFile.createNewFile();
            // encryptFile catches copy errors itself, so a partial cipher file is caught only by
            // the later count check.
            encryptFile(camcardDbFile, backupDbFile);
            handler.sendMessage(handler.obtainMessage(MSG_PROGRESS_ADVANCE, 10, 0));
            // The return value is ignored; verifyExport reads the decrypted path from the
            // decodedDbPath field.
            decryptFile(backupDbFile.getAbsolutePath());
            if (!verifyExport()) {
                if (backupDbFile.exists()) {
                    backupDbFile.delete();
                }
                // File.delete removes a directory only if it is empty, which holds here because
                // only camcard_cipher was written into it.
                if(backupDirs.exists()){
                    backupDirs.delete();
                }
                return false;
            }
            
            // ---preferences file----
            exportDbTo.delete(0, exportDbTo.length());
            exportDbTo.append(backupDirs.getAbsolutePath());
            String preferenceFilePath = exportDbTo.append("/preferences").toString();
            // Written only after verification passes, so a folder that failed verification never
            // gets the later files.
            writePreferences(preferenceFilePath);
            handler.sendMessage(handler.obtainMessage(MSG_PROGRESS_ADVANCE, 20, 0));
            
            //---- zip notetable zip file----
            exportDbTo.delete(0, exportDbTo.length());
            exportDbTo.append(backupDirs.getAbsolutePath());
            String noteZipPath = exportDbTo.append("/notetable.zip").toString();
            // Card images are zipped only if the notes archive succeeded; any exception leaves
            // success false.
            success = zipNoteTable(noteZipPath);
            if (success) {
                // zip camcard images.
                exportDbTo.delete(0, exportDbTo.length());
                exportDbTo.append(backupDirs.getAbsolutePath());
                String zipPath = exportDbTo.append("/camcard.zip").toString();
                success = zipCamcardData(zipPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    
    /**
     * Verify that after export, the exported data is match with previous.
     * 
     * @return result of verify is correct or not
     */
    private boolean verifyExport() {
        int decodeCardTableCount = 0;
        int decodeCardInfoCount = 0;
        int decodeCardCateCount = 0;
        int decodeCardRelateCount = 0;
        boolean isExportDBOk = true;
        // All four counts come from the decrypted scratch copy via the fromCipher branch of each
        // counter.
        decodeCardTableCount = countCards(true, decodedDbPath);
        decodeCardInfoCount = countCardInfos(true, decodedDbPath);
        decodeCardCateCount = countCardCategories(true, decodedDbPath);
        decodeCardRelateCount = countCardRelations(true, decodedDbPath);
        
        // Any single mismatch fails the export, for example 40 cards but 39 in the copy.
        if (decodeCardTableCount != cardTableCount 
                || decodeCardInfoCount != cardInfoCount
                || decodeCardCateCount != cardCateCount
                || decodeCardRelateCount != cardRelateCount) {
            isExportDBOk = false;
        }
        
        // The scratch copy is removed whether or not the counts matched.
        File file = new File(decodeDbPath);
        if (file.exists()) {
            file.delete();
        }
        // Logged at error level on every call so both count sets appear in the log.
        logger.error(" isExportDBOk " + isExportDBOk + " decodeCardTableCount=" + decodeCardTableCount
                + " decodeCardInfoCount=" + decodeCardInfoCount + " decodeCardCateCount=" + decodeCardCateCount
                + " decodeCardRelateCount=" + decodeCardRelateCount + " \n cardTableCount=" + cardTableCount 
                + " cardInfoCount=" + cardInfoCount + " cardCateCount=" + cardCateCount + " cardRelateCount=" + cardRelateCount);
        return isExportDBOk;
    }

    final void stopBcrService() {

        // The kill request is sent as a service start with the killService extra, only when the
        // service reports itself running.
        if (BCRService.running) {
            Intent intent = new Intent(getContext(), BCRService.class);
            intent.putExtra("BCRService.killService", true);
            getContext().startService(intent);

        }
    }

    void initPreference() {
        BcrApplication app = (BcrApplication)((Activity)getContext()).getApplication();
        // With no application object the entry stays enabled; otherwise isFlagSet decides.
        setEnabled((app != null) ? app.isFlagSet() : true);
        setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                stopBcrService();

                // The null URL only fills the varargs; doInBackground ignores its parameters.
                new ExportTask().execute((URL) null);
                return true;
            }
        });

        progressDialog = new ProgressDialog2(getContext());
        progressDialog.setTitle(getContext().getString(R.string.exporting));
        // Style and max are set here and max is set again in onPreExecute before each show.
        progressDialog.setStyle(1);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);

    }

    /**
     * Runs one export: the card count and dialog on the UI thread, exportData in the background,
     * then the result message back on the UI thread.
     */
    class ExportTask extends AsyncTask<URL, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(URL... params) {
            boolean exportSuccess = true;
            exportSuccess = exportData();
            return exportSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // dismiss can throw IllegalArgumentException if the dialog's window is no longer
                // attached; it is logged and the result is still reported.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            
            // On success the handler shows the completion alert; on failure a long toast is shown
            // directly.
            if (result) {
                handler.sendMessage(Message.obtain(handler, MSG_EXPORT_ALLDONE, 0, 0));
            } else {
                AppUtils.showPreferenceToast(BackupDialogPreference.this,
                        R.string.export_db_failed,
                        Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // Counted on the UI thread just before the background work starts.
            totalCardCount = countCards(false, null);
            progressDialog.setMax(100);
            progressDialog.show();
        }
    }

    /**
     * Only algorithm, padding and key-spec errors escape; stream errors are logged and leave
     * dstFile partly written.
     */
    private void encryptFile(File srcFile, File dstFile)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        FileInputStream in = null;  
        CipherOutputStream cos = null;  
        // CFB8 works one byte at a time, so NoPadding is enough and the cipher file has the same
        // length as the database.
        Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");  
        DESKeySpec desKeySpec = new DESKeySpec(desKeyBytes);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
        try {  
            SecretKey key = secretKeyFactory.generateSecret(desKeySpec);

            // The same eight bytes build both the key and the IV, so decryptFile can rebuild both
            // from this one array.
            IvParameterSpec iv = new IvParameterSpec(desKeyBytes);
            cipher.init(Cipher.ENCRYPT_MODE, key,iv);  
            cos = new CipherOutputStream(new FileOutputStream(dstFile), cipher);
            in = new FileInputStream(srcFile);
            byte[] cache = new byte[1024];  
            int nRead = 0;  
            while ((nRead = in.read(cache)) != -1) {
                cos.write(cache, 0, nRead);  
            }
            // Closing the CipherOutputStream in finally finalizes the cipher before the input is
            // closed.
            cos.flush();
        } catch (Exception e) {  
            e.printStackTrace();
        }finally{
            Util.closeQuietly(cos);
            Util.closeQuietly(in);
        }
    }

    /**
     * Returns the scratch path on success, or null for a missing or empty source or any error.
     */
    private String decryptFile(String srcFilePath){
        String returnValue = null;
        CipherInputStream cis = null;
        FileOutputStream out = null;
        try{
            File file = new File(srcFilePath);
            // A zero-length file is treated as missing, so no scratch copy is made and
            // decodedDbPath keeps its earlier value.
            if(!file.exists() || file.length() < 1){
                return null;
            }
            Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");
            DESKeySpec desKeySpec = new DESKeySpec(desKeyBytes);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");

            try {
                SecretKey key = secretKeyFactory.generateSecret(desKeySpec);
                IvParameterSpec iv = new IvParameterSpec(desKeyBytes);
                // A failed init is only logged; the read below then fails and the outer catch
                // returns null.
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
         
            // Writes to the fixed scratch path, replacing any earlier copy.
            out = new FileOutputStream(decodeDbPath);
            cis = new CipherInputStream(new FileInputStream(srcFilePath), cipher);
            byte[] buffer = new byte[1024]; 
            int r; 
            while ((r = cis.read(buffer)) != -1) { 
                out.write(buffer, 0, r); 
            }
            out.flush();
            // Set only after the whole stream copied, so verifyExport never sees a partly written
            // path from this call.
            decodedDbPath = decodeDbPath;
            returnValue = decodedDbPath;
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(cis);
            Util.closeQuietly(out);
        }
        return returnValue;
    }

    /**
     * Writes "key:value" lines in the platform default charset; a null path writes nothing.
     */
    private void writePreferences(String prefPath) {
        FileOutputStream fout = null;
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        long mAccountId = ((BcrApplication)((Activity) getContext()).getApplication()).getCurrentAccountId();
        String password = sharedPref.getString(
                "cardHolder_Password", null);
        try {
            if (prefPath != null) {
                fout = new FileOutputStream(prefPath);
                // The password line is written only when one is stored.
                if (password != null) {
                    fout.write(("cardHolder_Password:" + password + "\n").getBytes());
                }
                // The card count is always written; it is read again here, not taken from
                // exportData.
                int camcard_card_num = countCards(false, null);
                fout.write(("camcard_card_num:" + camcard_card_num + "\n").getBytes());
                // An account id of 0 or less is left out.
                if (mAccountId > 0) {
                    fout.write(("Account_ID:" + mAccountId + "\n").getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(fout);
        }
    }

    /**
     * Zips the image files referenced by note rows and advances progress from 20 to 30; returns
     * false if the query or zip file cannot be opened.
     */
    private boolean zipNoteTable(String zipPath) {
        boolean result = false;
        Cursor c = getContext().getContentResolver().query(NotesContract.notesUri,
                new String[] { "data1",
                        "type" }, null, null, null);
        if (c != null) {
            ZipOutputStream zipOut = null;
            try {
                zipOut = new ZipOutputStream(new FileOutputStream(zipPath));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            if (zipOut != null) {
                String img1;
                int type;
                int totalFileCount = c.getCount();
                int fileCount = 0;
                int rowCount = 0;
                float advance = 0F;
                if (totalFileCount > 0) {
                    // With 4 note rows each row adds 2.5, so after row 2 progress is 25 and after
                    // row 4 it reaches 30.
                    advance = (float) 10 / totalFileCount;
                }
                while (c.moveToNext()) {
                    img1 = c.getString(c.getColumnIndex("data1"));
                    type = c.getInt(c.getColumnIndex("type"));
                    // type 1 rows point to an image file
                    if (type == 1) {
                        // Unreadable or missing files add 0 and are skipped without failing the
                        // archive.
                        fileCount += addFileToZip(img1, zipOut);
                    }
                    rowCount++;
                    int current = (int) (20 + (advance * rowCount));
                    handler.sendMessage(handler.obtainMessage(MSG_PROGRESS_ADVANCE, 
                            current, 
                            0));
                }
                // finish runs only when an entry was written; with none the stream is just closed
                // and the method still returns true.
                if (fileCount > 0) {
                    try {
                        zipOut.finish();
                        result = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    result = true;
                }
            }
            Util.closeQuietly(zipOut);
            c.close();
        }
        return result;
    }

    /**
     * For each card id, adds files named by three data rows to one zip and advances progress from
     * 30 to 100; returns true unless an exception ends the loop.
     */
    private boolean zipCamcardData(String zipPath) {
        boolean zipSuccess = false;
        String accountName = ((BcrApplication)((Activity)getContext()).getApplication()).getCurrentAccount().getEmail();
        ZipOutputStream zipOut = null;
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cardCursor = resolver.query(
                ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[] { "_id" }, null, null,
                null);
        if (cardCursor != null) {

            try {

                zipOut = new ZipOutputStream(new FileOutputStream(zipPath));

                int fileCount = 0;
                int rowCount = 0;
                int totalFileCount = cardCursor.getCount();
                float advance = 0F;
                if (totalFileCount > 0) {
                    // With 7 cards advance is 10, so after row 3 progress is 20 + 30 + 10 = 60 and
                    // after row 7 it is 100.
                    advance = (float) 70 / totalFileCount;
                }

                while (cardCursor.moveToNext()) {

                    // Column 0 is _id, the only column in the projection, and it scopes the
                    // per-card data query below.
                    long contactId = cardCursor.getLong(0);
                    Uri builderImage = ContentUris.withAppendedId(
                            ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
                    Cursor dbImageCursor = null;
                    dbImageCursor = resolver
                            .query(builderImage,
                                    new String[] {
                                            "data1",
                                            "data2",
                                            "data5"
                                    },
                                    "content_mimetype = 12", null, null);

                    if (dbImageCursor != null) {
                        // Only the first matching row of each type is used; data1 and data5 are
                        // added as stored, and data2 goes through resolveImagePath with data1 as
                        // the fallback source.
                        if (dbImageCursor.moveToFirst()) {
                            fileCount += addFileToZip(dbImageCursor.getString(0), zipOut);
                            fileCount += addFileToZip(
                                    resolveImagePath(dbImageCursor.getString(1),
                                            accountName, dbImageCursor.getString(0)), zipOut);
                            fileCount += addFileToZip(dbImageCursor.getString(2), zipOut);
                        }
                        dbImageCursor.close();
                        dbImageCursor = null;
                    }
                    // Same lookup for mimetype 13, with only data1 and the resolved data2.
                    dbImageCursor = resolver.query(
                            builderImage,
                            new String[] {
                                    "data1",
                                    "data2"
                            },
                            "content_mimetype = 13", null, null);

                    if (dbImageCursor != null) {
                        if (dbImageCursor.moveToFirst()) {
                            fileCount += addFileToZip(dbImageCursor.getString(0), zipOut);
                            fileCount += addFileToZip(
                                    resolveImagePath(dbImageCursor.getString(1),
                                            accountName, dbImageCursor.getString(0)), zipOut);
                        }
                        dbImageCursor.close();
                        dbImageCursor = null;
                    }

                    // Mimetype 15 contributes only its data1 file.
                    dbImageCursor = resolver.query(
                            builderImage,
                            new String[] {
                                "data1",
                            },
                            "content_mimetype = 15", null, null);

                    if (dbImageCursor != null) {
                        if (dbImageCursor.moveToFirst()) {
                            fileCount += addFileToZip(dbImageCursor.getString(0), zipOut);
                        }
                        dbImageCursor.close();
                        dbImageCursor = null;
                    }

                    rowCount++;
                    // The extra 10 starts this stage where the notes stage ended, at 30.
                    int current = (int) (20 + (advance * rowCount) + 10);
                    handler.sendMessage(handler.obtainMessage(MSG_PROGRESS_ADVANCE, current,
                            0));
                }
                if (fileCount > 0) {
                    zipOut.finish();
                }
                // Reached when no exception occurred, even if no files were added.
                zipSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(zipOut);
            }

            cardCursor.close();
        }
        return zipSuccess;
    }

    /**
     * process image path, get image path from database and get the file path from SD card
     * @param imagePathFromDb
     * @return file path
     */
    private String resolveImagePath(String imagePathFromDb, String accountName, 
            String imagePathFromDbForSync) {
        String tmpImagePath = null, imagePath = null;
        // Blank paths and a null account name yield null, which addFileToZip treats as nothing to
        // add.
        if (imagePathFromDb == null || imagePathFromDb.trim().length() <= 0 || accountName == null) {
            return imagePath;
        }
        // A stored path that exists is returned unchanged; otherwise a copy under the sync image
        // folder is tried.
        if (!AppUtils.fileExists(imagePathFromDb)) {
            int pathInc = imagePathFromDb.lastIndexOf("/");
            if (pathInc > 0 && accountName.trim().length() > 0) {
                // The substring keeps the leading slash, so "/a/b/c.jpg" gives syncImgsDir +
                // "/c.jpg"; a slash only at index 0 or a blank account name leaves the path null.
                String tmpAccountName = imagePathFromDb.substring(pathInc, imagePathFromDb.length());
                tmpImagePath = PathConstants.syncImgsDir + tmpAccountName;

            }
            // If that copy is also missing, the fallback file is copied into the sync folder under
            // its own file name and that path is used.
            if (tmpImagePath != null && !AppUtils.fileExists(tmpImagePath)
                    && imagePathFromDbForSync != null) {
                int lastInc = imagePathFromDbForSync.lastIndexOf("/");
                if (lastInc > 0 && accountName.trim().length() > 0) {
                    tmpImagePath = PathConstants.syncImgsDir
                            + Util.getFileName(imagePathFromDbForSync);
                    Util.copyFile(imagePathFromDbForSync, tmpImagePath);
                }
            }
            
            // The returned path may still name a missing file; addFileToZip then returns 0.
            imagePath = tmpImagePath;
        } else {
            imagePath = imagePathFromDb;
        }
        return imagePath;
    }

    /**
     * Returns 1 when the whole file is stored as one entry and 0 for null arguments or any
     * failure.
     */
    private int addFileToZip(String filePath, ZipOutputStream zipOut) {
        int result = 0;
        if (filePath == null || zipOut == null) {
            return result;
        }
        byte[] buffer;
        FileInputStream in = null;
        try {
            buffer = new byte[1024];
            in = new FileInputStream(filePath);
            // The full file path is the entry name, so entries keep their directory structure and
            // duplicates within one archive cause an exception that counts as 0.
            zipOut.putNextEntry(new ZipEntry(filePath));

            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                zipOut.write(buffer, 0, len);
            }
            in.close();
            zipOut.closeEntry();
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(in);
        }
        return result;
    }

    /**
     * Built with the thread that constructed this preference, so messages posted by the background
     * task are handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            
            boolean showProgress = false;
            switch (msg.what) {
            case MSG_PROGRESS_ADVANCE:
                if (progressDialog != null) {
                    // arg1 carries the absolute progress value, not an increment.
                    progressDialog.setProgress(msg.arg1);
                    showProgress = true;
                }
                break;
            case MSG_EXPORT_ALLDONE:
                dialog(BackupDialogPreference.this.getContext().getString(R.string.succeed_to_export));
                break;
            case MSG_SDCARD_READONLY:
                AppUtils.showPreferenceToast(BackupDialogPreference.this,
                        R.string.sdcard_readonly, Toast.LENGTH_LONG);
                break;
            case MSG_SDCARD_UNAVAILABLE:
                AppUtils.showPreferenceToast(BackupDialogPreference.this,
                        R.string.sdcard_unavailable, Toast.LENGTH_LONG);
                break;
            case MSG_STORAGE_UNAVAILABLE:
                AppUtils.showPreferenceToast(BackupDialogPreference.this,
                        R.string.inner_storage_full_can_not_operation,
                        Toast.LENGTH_LONG);
                break;
            default:
                break;
            }
            // Every message other than a progress update dismisses the dialog, including
            // completion, storage errors and unhandled codes.
            if (showProgress) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            
        };
    };
    /**
     * The only requirement on these codes is that they differ, since handleMessage switches on
     * them.
     */
    private static final int MSG_PROGRESS_ADVANCE = 10;
    private static final int MSG_EXPORT_ALLDONE = 3;
    
    private static final int MSG_SDCARD_READONLY = 6;
    private static final int MSG_SDCARD_UNAVAILABLE = 5;
    private static final int MSG_BACKUP_DIR_FAILED = 7;
    private static final int MSG_STORAGE_UNAVAILABLE = 9;
    
    private void dialog(String export_success_message) {
        // Shows the message with no buttons; it is dismissed by the usual dialog back and
        // outside-touch handling.
        AlertDialog alert = new AlertDialog.Builder(BackupDialogPreference.this.getContext()).setMessage(export_success_message).create();
        alert.show();
    }

}
