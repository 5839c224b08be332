/*
 * Provides the settings screen that backs up the card database and its image files to a
 * timestamped folder and restores such backups. Export checks the storage, counts rows through the
 * content provider and releases the provider. It then encrypts the live database file with
 * DES/CFB8, decrypts that copy to a scratch file and compares four row counts, and finally writes
 * a small preferences text file and zips the referenced images. Import opens a database file,
 * optionally deletes all cards, hands the rows to ImportState, adopts a default my-card id and
 * unpacks the zip into the account folder. Progress and errors reach the UI only as messages
 * posted to progressHandler. Dialogs are built on demand in onCreateDialog by id, and importDbPath
 * plus the four count fields carry state between the export steps.
 */
package com.pelrofen.camcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bcr.BCREngine;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.sync.SyncSettingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BcrSettingActivity extends PreferenceActivity
{
    /**
     * One static logger is shared by every instance and by the static helpers, so applyLanguage
     * can log without an activity.
     */
    static Logger logger = LoggerFactory.getLogger("BcrSettingActivity");
    

    /**
     * Scratch location of the decrypted database. decryptFile overwrites it on every call, and
     * exportBackup deletes it once its row counts have been read.
     */
    final static String decodeDbPath = PathConstants.BASE_DIR + "decode_camcard.db";

    // placeholder, set the real key
    private static final byte[] desKey = { 0, 0, 0, 0, 0, 0, 0, 0 };

    public static final String lineSeparator = System.getProperty("line.separator");
    
    /**
     * These constants serve as Message.what codes posted to progressHandler, and valueTwo also
     * serves as the context-menu item id. Changing a value means changing what SettingHandler
     * receives.
     */
    private final int valueTwo = 2;
    private final int valueThree = 3;
    private final int valueFour = 4;
    private final int valueFive = 5;
    private final int valueSix = 6;
    private final int valueSeven = 7;
    private final int valueEight = 8;
    private final int valueNine = 9;
    private final int valueTen = 10;
    private final int valueEleven = 11;
    private final int valueTwelve = 12;
    private final int valueThirteen = 13;
    private final int valueFourteen = 14;
    private final int valueFifteen = 15;

    private final String cardsDirName = "intsigcards";
    private final String categoriesDirName = "intsigcardcategories";
    private final String relationsDirName = "intsigcardrelations";
    private final String contentDirName = "intsigcardcontent";
    private final String cardHolderDbName = "card_holder";
    /**
     * dataDirPrefix plus the package name plus camcardDbPath gives the live database file that
     * exportBackup encrypts.
     */
    private final String dataDirPrefix = "/data/data/";
    private final String cardHolderDbPath = "/databases/card_holder.db";
    private final String camcardDbPath = "/databases/camcard.db";

    /**
     * Set to decodeDbPath by decryptFile and reset to an empty string in initPreferences.
     * exportBackup passes it to the count methods in database-file mode, so it must hold the
     * decoded path before those calls.
     */
    String importDbPath;
    /**
     * These ids are passed to showDialog. onCreateDialog and onPrepareDialog switch on them, so
     * each id must stay unique.
     */
    private final int dialogIdProgress = 1;
    private final int dialogIdPassword = 4;
    private final int dialogIdChangePassword = 5;
    private final int dialogIdConfirm = 6;
    private final int dialogIdWait = 7;

    private CheckBoxPreference useSystemCameraPreference = null;
    /**
     * Row that showBackupListDialog marks as checked when the backup list opens.
     */
    int selectedFileIndex = 0;
    /**
     * Backup folder names, newest first, as returned by listBackupDirs. onCreateContextMenu
     * indexes this array by list position, so it must be set before the list can be long-pressed.
     */
    String[] cardFileNames;
    /**
     * Loaded from the "cardHolder_Password" preference in initPreferences. Null or empty means no
     * password, which selects noPasswordClickListener instead of changePasswordClickListener.
     */
    String cardHolderPassword = null;
    /**
     * Row counts read from the live provider by exportBackup before encryption. They are compared
     * with the counts of the decrypted copy to accept or reject the backup.
     */
    int cardTableCount = 0;
    int cardInfoCount = 0;
    int cardCategoryCount = 0;
    int cardRelateCount = 0;

    ProgressDialog progressDialog;
    /**
     * Applied to progressDialog in onPrepareDialog each time that dialog is shown, so it must be
     * set before showDialog is called.
     */
    int maxProgress = 100;

    Preference passwordPreference;
    EditText cardHolderPasswordEdit;
    EditText passwordEdit;
    Dialog fileListDialog;
    ListView fileListView;
    ProgressDialog importProgressDialog;

    /**
     * Both listeners are built once per activity, and initPreferences attaches one or the other
     * depending on whether a password is stored.
     */
    Preference.OnPreferenceClickListener noPasswordClickListener = new SetPasswordClickListener(this);

    Preference.OnPreferenceClickListener changePasswordClickListener = new ChangePasswordClickListener(this);

    private final int exportDbProgress = 20;
    private final int zipProgressRange = 80;

    /**
     * Copies one file into a new zip entry and returns 1 if the copy finished, or 0 for a null
     * argument or any exception, which is only printed. zipContacts sums these results to decide
     * whether the archive has content.
     */
    private static int addFileToZip(String filePath, ZipOutputStream zipOut)
    {
        int count = 0;
        if (filePath == null || zipOut == null)
        {
            return count;
        }
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);
            // The entry name is the full path as stored, leading slash included. unzipBackup
            // relies on this to split directory from file name and to detect "/imgs/" entries.
            ZipEntry entry = new ZipEntry(filePath);
            zipOut.putNextEntry(entry);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1)
            {
                zipOut.write(buf, 0, len);
            }
            fis.close();
            zipOut.closeEntry();
            // Incremented only after the entry is closed, so a failed read contributes 0 to the
            // caller's total.
            count++;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        finally
        {
            // Closes the input when an exception skipped the close inside the try; closing twice
            // is harmless.
            Util.closeQuietly(fis);
        }
        return count;
    }

    /**
     * Counts contact rows in one of two sources. With isDbFile the SQLite file at dataFile is
     * opened and only "contacts" rows of the current account whose sync_state is not 2 are
     * counted; otherwise every row behind the provider's cards URI is counted and dataFile is
     * ignored. A null cursor or an SQLiteException yields 0.
     */
    int countCards(boolean isDbFile, String dataFile)
    {
        int count = 0;
        try
        {
            if (isDbFile)
            {
                // openOrCreateDatabase creates an empty file when dataFile is missing. The query
                // on the absent table then throws SQLiteException, and the catch below turns that
                // into a count of 0.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dataFile, null);
                try
                {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        	        long accountID = ((BcrApplication) getApplication()).getCurrentAccountId();

  
                	// The account id is concatenated into the selection, so the count covers only
                	// the account that is current when this runs.
                	Cursor cursor = db.query("contacts", 
                    		new String[] {"_id"},
                    		"sync_state!=2 AND sync_account_id="+accountID,
    		                null,
    		                null,
    		                null,
    		                null);
                	if (cursor != null)
                	{
                	    count = cursor.getCount();
                	    cursor.close();
                	}
                }
                finally
                {
                    // The database closes even when the query throws, before the outer catch sees
                    // the exception.
                    db.close();
                }
            }
            else
            {
            	Cursor cursor = getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[]{"_id"}, null, null, null);
            	if (cursor != null)
            	{
            		count = cursor.getCount();
            		cursor.close();
            	}
            }
            
        }
        catch (SQLiteException se)
        {
            se.printStackTrace();
        }

        return count;
    }

    /**
     * Splits on both '/' and '\' and reports true only for a segment that is exactly "..". For
     * example "a/../b" gives true, while "a..b/c" gives false. unzipBackup skips every entry for
     * which this is true.
     */
    private static boolean hasParentReference(String entryName)
    {
        for (String part : entryName.split("[/\\\\]"))
        {
            if ("..".equals(part))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns filePath unchanged when that file exists. Otherwise it rebuilds the path from
     * BASE_DIR, the uid and the last path segment with its slash, so "/old/dir/card.jpg" with uid
     * "u1" becomes BASE_DIR + "u1/card.jpg". The result is null for null input, a blank uid, or a
     * path whose only slash is at index 0, and addFileToZip then skips it.
     */
    private static String resolveFilePath(String filePath, String uid)
    {
        if (filePath == null || uid == null)
        {
            return null;
        }
        String retPath = filePath;
        File f = new File(filePath);
        if (!f.exists())
        {
        	// missing file: look for it in the account's own folder
            int index = filePath.lastIndexOf("/");
            if (index > 0 && uid.trim().length() > 0)
            {
                retPath = PathConstants.BASE_DIR + uid + filePath.substring(index, filePath.length());
            }
            else
            {
                retPath = null;
            }
        }
        return retPath;
    }

    /**
     * Builds the recognition-language bitmask by OR-ing the flag of every checked language
     * preference. LANGUAGE_KEYS and LANGUAGE_FLAGS are read as parallel arrays by index, so FLAGS
     * needs at least as many items as KEYS. If keys 0 and 2 were checked with flags 1 and 4, the
     * engine would get 5, and with nothing checked it gets 0.
     */
    public static void applyLanguage(SharedPreferences prefs)
    {
    	int lang = 0;
		final int size = PathConstants.LANGUAGE_KEYS.length;
		for (int i = 0; i < size; i++)
		{
			if (prefs.getBoolean(PathConstants.LANGUAGE_KEYS[i], false))
				lang |= PathConstants.LANGUAGE_FLAGS[i];
		}
		logger.debug("language " + lang);
    	BCREngine.setLanguage(lang);
    }
    
    /**
     * Encrypts srcFile into dstFile with DES in CFB8 mode and no padding, so the output has
     * exactly the input's length. The same bytes serve as key and IV here and in decryptFile, and
     * both must change together or old backups stop decrypting. Key-spec and IV errors are only
     * printed, and the method then returns without writing, so the caller learns of it only
     * through its later row-count check. I/O errors propagate.
     */
    private static void encryptFile(File srcFile, File dstFile) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException
    {
        Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");
        DESKeySpec desKeySpec = new DESKeySpec(desKey);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        IvParameterSpec iv = new IvParameterSpec(desKey);
        try
        {
            cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(desKeySpec), iv);
            CipherOutputStream cipherOut = new CipherOutputStream(new FileOutputStream(dstFile), cipher);
            FileInputStream fis = new FileInputStream(srcFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1)
            {
                cipherOut.write(buf, 0, len);
            }
            cipherOut.flush();
            fis.close();
            cipherOut.close();
        }
        catch (InvalidKeySpecException kse)
        {
            kse.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException ae)
        {
            ae.printStackTrace();
        }

    }

    /**
     * Counts every "contacts_data" row, or every row of the provider's contact-data URI. Unlike
     * countCards and countGroups, neither mode filters by account.
     */
    int countContacts(boolean isDbFile, String dataFile)
    {
        int count = 0;
        try
        {
            if (isDbFile)
            {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dataFile, null);
                try
                {
                    Cursor cursor = db.query("contacts_data", new String[] {"_id"}, null, null, null, null, null);
                    if (cursor != null)
                    {
                        count = cursor.getCount();
                        cursor.close();
                    }
                }
                finally
                {
                    db.close();
                }
            }
            else
            {
                Cursor cursor = getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[] { "_id" },
                        null, null, null);
                if (cursor != null)
                {
                    count = cursor.getCount();
                    cursor.close();
                }
            }
        }
        catch (SQLiteException ex)
        {
            ex.printStackTrace();
        }
        return count;
    }

    
    /**
     * Performs a complete import and returns whether it succeeded; nothing here starts a thread,
     * so it blocks its caller. With isReplace all cards are deleted first through ImportState. A
     * valueTwelve message is then posted, and the rows are copied by importCamCard30 or
     * importOldCards. Only the CamCard30 path restores files from zipFile, and its result becomes
     * the return value. The database is closed and ImportState.fileNameMap cleared on every path.
     */
    final boolean importInBackground(String dataFile, boolean isCamCard30, boolean isReplace,
    	String hintOldCardHolderPassword, String zipFile)
    {
    	long start = System.currentTimeMillis();
    	// The start time becomes the name prefix that unzipBackup gives to restored "/imgs/"
    	// files, so repeated imports of one backup write to new file names.
    	ImportState.importTime = String.valueOf(start);
    	logger.info("BcrSettingActivity", "doInBackground isCamCard30="+isCamCard30 + " isReplace="+isReplace
    			+ " preference="+hintOldCardHolderPassword+ " zipFile="+zipFile);
    	
		// Opened outside the try, so an SQLiteException raised while opening reaches the caller
		// instead of returning false.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dataFile, null);
		boolean isSucceed = true;
		try
		{
		    if (isReplace)
		    {
		    	ImportState.deleteAllCards(BcrSettingActivity.this, progressHandler);
		    }

		    progressHandler.sendEmptyMessage(valueTwelve);

		    if (isCamCard30) 
		    {
		    	ImportState.importCamCard30(BcrSettingActivity.this, db, progressHandler, hintOldCardHolderPassword);
		    	
		    	SharedPreferences sPreferences = PreferenceManager
				.getDefaultSharedPreferences(BcrSettingActivity.this);
		    	// importCamCard30 leaves the imported backup's default my-card id in
		    	// ImportState.defaultMyCardId. It is adopted only when no local default exists
		    	// (stored id below 0) and the imported id is positive. For example, a stored id of
		    	// -1 and an imported id of 7 writes 7 to the preferences and, for a positive
		    	// account id, to that account's row.
		    	long myCarId = ImportState.defaultMyCardId;
		    	long oldMyCardId = -1;
		    	oldMyCardId = sPreferences.getLong("setting_my_card_default_id", -1);
		    	logger.debug("BcrSettingActivity", "updateDefaultMyCardId defaultMyCardId="+myCarId+ " currentId="+oldMyCardId);
		    	if (oldMyCardId < 0 && myCarId > 0)
		    	{
		    		long account_id = ((BcrApplication) getApplication()).getCurrentAccountId();
		    		if (account_id > 0)
		    		{
		    			Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account_id);
		    			ContentValues values = new ContentValues();
		    			values.put("def_mycard", myCarId);
		    			values.put("def_mcard_time", System.currentTimeMillis());
		    			getContentResolver().update(uri, values, null, null);
		    		}
		    		
		    		sPreferences.edit().putLong("setting_my_card_default_id", myCarId)
		    		.putLong("setting_my_card_default_time", System.currentTimeMillis())
		    		.commit();
		    	}
			    // Reset so a later import cannot adopt an id left over from this one.
			    ImportState.defaultMyCardId = -1;
		    		
		    	isSucceed = unzipBackup(zipFile);
		    }
		    else
		    {
		    	// Old-format imports have no file archive, so the success flag stays true unless
		    	// an SQLiteException occurs.
		    	ImportState.importOldCards(BcrSettingActivity.this, db, progressHandler, isReplace);
		    }
		}
		catch (SQLiteException se)
		{
		    isSucceed = false;
		    se.printStackTrace();
		}
		finally
		{
		    if (db != null)
		    {
		    	db.close();
		    }
		
		    // The map holds renames that unzipBackup applies, so it is cleared only after the
		    // unzip has run.
		    if (ImportState.fileNameMap != null)
		    	ImportState.fileNameMap.clear();
		}
		logger.info("import cost time is "+(System.currentTimeMillis()-start));
		return isSucceed;
    }

    /**
     * Same two-mode count as countCards, applied to the "groups" table. In database-file mode it
     * counts only the current account's rows whose sync_state is not 2; in provider mode it counts
     * every row. isCardHolderEmpty reads the provider-mode result.
     */
    final int countGroups(boolean isDbFile, String dataFile)
    {
        int count = 0;
        try
        {
            if (isDbFile) 
            {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dataFile, null);
                try
                {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        	        long accountID = ((BcrApplication) getApplication()).getCurrentAccountId();
    	        
                	Cursor cursor = db.query("groups", 
                    		new String[] {"_id"},
                    		"sync_account_id = " + accountID + " AND sync_state!=2",
    		                null,
    		                null,
    		                null,
    		                null);
                	if (cursor != null)
                	{
                	    count = cursor.getCount();
                	    cursor.close();
                	}
                }
                finally
                {
                    db.close();
                }
            }
            else
            {
            	Cursor cursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[]{"_id"}, null, null, null);
            	if (cursor != null)
            	{
            		count = cursor.getCount();
            		cursor.close();
            	}
            }
        }
        catch (SQLiteException se)
        {
            se.printStackTrace();
        }
        return count;
    }

    /**
     * Counts relationship rows using only the contact_id column, with no filter in either mode.
     */
    int countRelations(boolean isDbFile, String dataFile)
    {
        int count = 0;
        try
        {
            if (isDbFile)
            {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dataFile, null);
                try
                {
                    Cursor cursor = db.query("relationship", 
                    		new String[] {"contact_id"},
                    		null,
    		                null,
    		                null,
    		                null,
    		                null);
                	if (cursor != null)
                	{
                	    count = cursor.getCount();
                	    cursor.close();
                	}
                }
                finally
                {
                    db.close();
                }
            }
            else 
            {
            	Cursor cursor = getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, 
            			new String[]{"contact_id"},
            			null,
				        null,
				        null);
            	if (cursor != null)
            	{
            		count = cursor.getCount();
            		cursor.close();
            	}
            }
        }
        catch (SQLiteException se)
        {
            se.printStackTrace();
        }
        return count;
    }

    /**
     * Reverses encryptFile with the same algorithm, key and IV, writing the plaintext to the fixed
     * decodeDbPath. On success importDbPath is set to that path and returned; any exception is
     * printed and null is returned, and importDbPath then keeps its previous value.
     */
    final String decryptFile(String srcFile)
    {
        FileOutputStream dstout = null;
        CipherInputStream cipherin = null;
        try
        {
            Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");
            DESKeySpec desKeySpec = new DESKeySpec(desKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            IvParameterSpec iv = new IvParameterSpec(desKey);
            try
            {
                // A failed init is only printed and the copy below still runs; an exception it
                // raises is caught by the outer catch, which returns null.
                cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKeySpec), iv);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            dstout = new FileOutputStream(decodeDbPath);
            cipherin = new CipherInputStream(new FileInputStream(srcFile), cipher);
            byte[] buf = new byte[1024];
            int len;
            while ((len = cipherin.read(buf)) != -1)
            {
                dstout.write(buf, 0, len);
            }
            dstout.flush();
            dstout.close();
            cipherin.close();
            // importDbPath is assigned only after the whole file has been written and closed.
            importDbPath = decodeDbPath;
            return importDbPath;
        }
        catch (Exception ce)
        {
            ce.printStackTrace();
            return null;
        }
        finally
        {
            Util.closeQuietly(dstout);
            Util.closeQuietly(cipherin);
        }
    }

    /**
     * Returns the names in backupDir sorted by modification time, newest first, or null when the
     * folder is missing, unreadable or empty. A selection sort moves the newest remaining entry
     * into each position, so times a=100, b=300 and c=200 give b, c, a. The names are relative,
     * and plain files are included as well as folders.
     */
    static String[] listBackupDirs(String backupDir)
    {
        if (backupDir != null)
        {
            File f = new File(backupDir);
            if (f.exists())
            {
                String[] dirs = f.list();
                if (dirs != null && dirs.length > 0)
                {
                    int len = dirs.length;
                    for (int i = 0; i < len; i++)
                    {
                        int pos = i;
                        String temp = dirs[i];
                        f = new File(backupDir + "/" + temp);
                        long max = f.lastModified();
                        for (int j = i + 1; j < len; j++)
                        {
                            String path = backupDir + "/" + dirs[j];
                            f = new File(path);
                            if (f.lastModified() > max)
                            {
                                pos = j;
                                max = f.lastModified();
                                temp = dirs[j];
                            }
                        }
                        if (pos != i)
                        {
                            dirs[pos] = dirs[i];
                            dirs[i] = temp;
                        }
                    }
                    return dirs;
                }
            }
        }
        return null;
    }

    /**
     * Each check runs on its own and posts its own message, so more than one can reach the
     * handler. Read-only storage posts valueSix and also valueFive, because
     * MEDIA_MOUNTED_READ_ONLY differs from MEDIA_MOUNTED. hasEnoughSpace is false whenever storage
     * is not mounted, which adds valueNine. The result is true only when all three checks pass.
     */
    final boolean checkStorageReady()
    {
        String sdCardState = Environment.getExternalStorageState();
        boolean isReady = true;
        if (sdCardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
            isReady = false;
            progressHandler.sendMessage(Message.obtain(progressHandler, valueSix, 0, 0));
        }
        if (!sdCardState.equals(Environment.MEDIA_MOUNTED))
        {
            isReady = false;
            progressHandler.sendMessage(Message.obtain(progressHandler, valueFive, 0, 0));
        }
        if (!hasEnoughSpace())
        {
            isReady = false;
            progressHandler.sendMessage(Message.obtain(progressHandler, valueNine, 0, 0));
        }
        return isReady;
    }

    /**
     * Creates one backup folder and returns true only if the whole chain succeeds. The chain
     * covers the storage check, the count snapshot, encryption, round-trip verification, the
     * preferences file and the zip. The folder name joins year, month, day, hour, minute and
     * second with dashes, without zero padding, so string order is not time order; listBackupDirs
     * sorts by modification time for that reason.
     */
    final boolean exportBackup()
    {
        boolean exportCardSuccess = false;
        Calendar calendar = Calendar.getInstance();
        StringBuilder dayBuf = new StringBuilder();
        dayBuf.append(calendar.get(Calendar.YEAR)).append("-").append((calendar.get(Calendar.MONTH) + 1))
                .append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).append("-").append(
                        calendar.get(Calendar.HOUR_OF_DAY)).append("-").append(calendar.get(Calendar.MINUTE)).append(
                        "-").append(calendar.get(Calendar.SECOND));
        String day = dayBuf.toString();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (checkStorageReady())
        {
            try
            {
            	// The card count is read twice, once for the folder name and once as
            	// cardTableCount. If the two differ, for example after a card is added in between,
            	// the export stops and returns false without posting a message.
            	int cardPreCount = countCards(false, null);
                String cardHolderName = sharedPrefs.getString("Account", "");
                if (cardHolderName != null && cardHolderName.trim().length() > 0)
                {
                    // The suffix records the card count and, when an account name is stored, the
                    // name after an underscore, so 42 cards with no account give "...(42)".
                    day = day + "(" + cardPreCount + ")_" + cardHolderName;
                }
                else
                {
                    day = day + "(" + cardPreCount + ")";
                }
                cardTableCount = countCards(false, null);
                cardInfoCount = countContacts(false, null);
                cardCategoryCount = countGroups(false, null);
                cardRelateCount = countRelations(false, null);
                if (cardPreCount != cardTableCount)
                {
                	return false;
                }
            } catch (SQLiteException ex)
            {
            	logger.info("query failed");
            }
            
            String backupPath = PathConstants.BACKUP_DIR;
            String packageName = getPackageName();
            File originFile = new File(dataDirPrefix + packageName + camcardDbPath);

            File backupFile = new File(backupPath + "/" + day);
            // An existing folder is reused; only a failed mkdirs posts valueSeven and marks the
            // export as failed.
            if (!backupFile.exists() && !backupFile.mkdirs())
            {
                progressHandler.sendMessage(Message.obtain(progressHandler, valueSeven, 0, 0));
                exportCardSuccess = false;
            }
            else
            {
                File cipherFile = new File(backupFile, "camcard_cipher");
                // 导出前先关闭数据库
                CamCardProvider.release(false);
                try
                {
                    cipherFile.createNewFile();
                    encryptFile(originFile, cipherFile);
                    // After encryption the bar moves to 10; arg1 carries the percentage for
                    // valueTen messages.
                    progressHandler.sendMessage(progressHandler.obtainMessage(valueTen, 10, 0));
                    // Round-trip check: the new cipher file is decrypted to the scratch path and
                    // counted in database-file mode. Those counts must equal the four provider
                    // counts taken earlier, so 42 cards before and 42 decoded passes, while 41
                    // decoded rejects the backup.
                    decryptFile(cipherFile.getAbsolutePath());
                    int decodeCardTableCount = countCards(true, importDbPath);
                    int decodeCardInfoCount = countContacts(true, importDbPath);
                    int decodeCardCateCount = countGroups(true, importDbPath);
                    int decodeCardRelateCount = countRelations(true, importDbPath);

                    boolean isExportDBOk = (decodeCardTableCount == cardTableCount
                            && decodeCardInfoCount == cardInfoCount && decodeCardCateCount == cardCategoryCount && decodeCardRelateCount == cardRelateCount);

                    // The decoded copy is removed whether or not the check passed, so no plaintext
                    // database stays at decodeDbPath after this point.
                    File decodeFile = new File(BcrSettingActivity.decodeDbPath);
                    if (decodeFile.exists())
                    {
                        decodeFile.delete();
                    }
                    logger.warn(" isExportDBOk " + isExportDBOk + " decodeCardTableCount="
                            + decodeCardTableCount + " decodeCardInfoCount=" + decodeCardInfoCount + " decodeCardCateCount="
                            + decodeCardCateCount + " decodeCardRelateCount=" + decodeCardRelateCount + " \n cardTableCount="
                            + cardTableCount + " cardInfoCount=" + cardInfoCount + " cardCateCount=" + cardCategoryCount
                            + " cardRelateCount=" + cardRelateCount);

                    // On a mismatch the cipher file and the folder are removed and false is
                    // returned without posting a message.
                    if (!isExportDBOk)
                    {
                        if (cipherFile.exists())
                            cipherFile.delete();
                        if (backupFile.exists())
                            backupFile.delete();
                        return false;
                    }
                    // 存储界面设置项到备份中
                    String preferencesFilePath = backupFile.getAbsolutePath() + "/preferences";
                    SharedPreferences globleSPrefs = PreferenceManager
                            .getDefaultSharedPreferences(this);
                	long accountId = ((BcrApplication) getApplication()).getCurrentAccountId();
                    String cardholdePassword = globleSPrefs.getString("cardHolder_Password", null);
                    long myCardId = globleSPrefs.getLong("setting_my_card_default_id", -1);

					if (preferencesFilePath != null)
					{
						FileOutputStream out = null;
						try
						{
							out = new FileOutputStream(preferencesFilePath);
							// Lines use the form "key:value". The password and my-card lines
							// appear only when set (my-card id above 0), the card count is always
							// written, and the account id only when positive.
							if (cardholdePassword != null)
							{
								out.write(("cardHolder_Password:" + cardholdePassword + "\n").getBytes());
							}
							int cardCount = countCards(false, null);
							out.write(("camcard_card_num:" + cardCount + "\n").getBytes());

							if (accountId > 0)
								out.write(("Account_ID:" + accountId + "\n").getBytes());
							if (myCardId > 0)
								out.write(("setting_my_card_default_id:" + myCardId + "\n").getBytes());
							out.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

                    // Progress moves to 20, and zipContacts then spreads its per-card steps over
                    // 20 to 100.
                    progressHandler.sendMessage(progressHandler.obtainMessage(valueTen, 20, 0));
                    // The zip result decides the return value. A zip failure returns false even
                    // though the cipher and preferences files remain in the folder.
                    exportCardSuccess = zipContacts(backupFile.getAbsolutePath() + "/camcard.zip");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    exportCardSuccess = false;
                }
            }
        }
        else
        {
            exportCardSuccess = false;
        }
        return exportCardSuccess;
    }

    /**
     * Zips the image files referenced by each card's contact data into exportFile. For every card
     * it reads the first row of mimetypes 12, 13 and 15 and passes their path columns to
     * addFileToZip; the data2 paths first go through resolveFilePath with the account uid. It
     * returns false when the card query returns null or the output cannot be opened.
     */
    private boolean zipContacts(String exportFile)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(BcrSettingActivity.this);
        String uid = sharedPrefs.getString("Account_UID", "");
        ContentResolver resolver = getContentResolver();
        String[] projection = new String[] {
            "_id"
        };
        Cursor pCursor = resolver.query(ProviderSyncHelper.CardsColumns.CONTENT_URI, projection, null, null, null);
        if (pCursor != null)
        {
            ZipOutputStream zipOut = null;
            FileOutputStream fileOut = null;
            try
            {
                fileOut = new FileOutputStream(exportFile);
                zipOut = new ZipOutputStream(fileOut);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            if (zipOut != null)
            {
                boolean res = true;
                int count = pCursor.getCount();
                int fileCount = 0;
                int contactIndex = 0;
                float optProgress = 0;
                if (count > 0)
                {
                	// Each card advances the bar by 80/count from a base of 20. With 4 cards the
                	// steps are 20 each and the bar reads 40, 60, 80 and 100; with no cards no
                	// step is sent.
                	optProgress = 80f / count;
                }
                while (pCursor.moveToNext())
                {
                    long contactId = pCursor.getLong(0);
                    Uri curContactDataUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
                    String selection = "content_mimetype = 12";
                    String[] project = new String[] {"data1", "data2", "data5"};
                    // Only the first row of each mimetype is used, so further rows of the same
                    // type add nothing to the archive.
                    Cursor cursor = resolver.query(curContactDataUri, project, selection, null, null);
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                        	fileCount += addFileToZip(cursor.getString(0), zipOut);
                        	fileCount += addFileToZip(resolveFilePath(cursor.getString(1), uid), zipOut);
                        	fileCount += addFileToZip(cursor.getString(2), zipOut);
                        }

                        cursor.close();
                    }

                    selection = "content_mimetype = 13";
                    String[] nameProject = new String[] {"data1", "data2"};
                    cursor = resolver.query(curContactDataUri, nameProject, selection, null, null);
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                        	fileCount += addFileToZip(cursor.getString(0), zipOut);
                        	fileCount += addFileToZip(resolveFilePath(cursor.getString(1), uid), zipOut);
                        }
                        cursor.close();
                    }

                    selection = "content_mimetype = 15";
                    String[] photoProject = new String[] {"data1"};
                    cursor = resolver.query(curContactDataUri, photoProject, selection, null, null);
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                        	fileCount += addFileToZip(cursor.getString(0), zipOut);
                        }
                        cursor.close();
                    }
                    contactIndex ++;
                    progressHandler.sendMessage(progressHandler.obtainMessage(valueTen, (int)(20+contactIndex*optProgress), 0));
                }
                // With no entries the zip stream is never finished. Only the file stream is
                // closed, which leaves a zero-length file, and unzipBackup treats a zero-length
                // zip as nothing to restore, so res stays true.
                if (fileCount > 0)
                {
                    try 
                    {
                        zipOut.finish();
                        zipOut.close();
                    } 
                    catch (IOException e) 
                    {
                        e.printStackTrace();
                        res = false;
                    }
                }
                else
                {
                    Util.closeQuietly(fileOut);
                }
                pCursor.close();
                return res;
            }
            pCursor.close();
        }
        return false;
    }

    /**
     * True only when mounted external storage has strictly more free bytes than 512000 per card.
     * For example, 100 cards need more than 51,200,000 bytes free. A null card cursor makes the
     * requirement 0, so any free space passes.
     */
    final boolean hasEnoughSpace()
    {
        String state = Environment.getExternalStorageState();
        boolean hasEnoughSpace = false;
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File envFile = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(envFile.getPath());
            // The block size is widened to long before multiplying so large volumes do not
            // overflow int.
            long memoryLeave = ((long) statFs.getBlockSize()) * statFs.getAvailableBlocks();

            ContentResolver cr = getContentResolver();
        	Cursor mCursor = cr.query(ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[]{"_id"}, null, null, null);
        	
        	long fileSpace = 0;
        	if (mCursor != null)
        	{
        		int cardCount = mCursor.getCount();
        		// 每张名片预留 500KB
        		fileSpace = 512000L * cardCount;
        		mCursor.close();
        	}
        	if (memoryLeave > fileSpace)
        		hasEnoughSpace = true;
        }
        return hasEnoughSpace;
    }

    /**
     * Restores the files of a backup zip and returns whether the archive was read to the end. A
     * null path or any exception returns false. An existing zero-length file returns true with no
     * work, and a missing file fails at the FileInputStream and returns false. Non-image files go
     * into the account folder BASE_DIR + Account_UID + "/", with "noaccount@default" used when no
     * uid is stored.
     */
    private boolean unzipBackup(String exportFile)
    {
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try
        {
            if (exportFile != null)
            {
                File zipFile = new File(exportFile);
                // 空的压缩包，无需解压
                if (zipFile.exists() && zipFile.length() <= 0)
                    return true;

                zin = new ZipInputStream(new FileInputStream(exportFile));
                ZipEntry entry = null;
                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                String uid = sharedPrefs.getString("Account_UID", "noaccount@default");

                String destPath = PathConstants.BASE_DIR + uid + "/";
                File destFile = new File(destPath);
                if (!destFile.exists())
                {
                    destFile.mkdirs();
                }
                Cursor cursor = getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[] {"_id"}, null, null, null);
                int totalCard = 0;
                if (cursor != null)
                {
                	totalCard = cursor.getCount();
                	cursor.close();
                }
                int fileCount = 0;
                float optProgress = 0;
                if (totalCard > 0)
                {
                	// The progress step assumes up to five files per card across the 50 to 100
                	// range. For 10 cards each file adds 1, so the 7th file reports 57.
                	optProgress = 50.0f / (5 * totalCard);
                }
                while ((entry = zin.getNextEntry()) != null)
                {
                    String zipEntryName = entry.getName();
                    // Entries with a ".." segment are skipped entirely, and their data is passed
                    // over by the next getNextEntry call.
                    if (zipEntryName != null && !hasParentReference(zipEntryName))
                    {
                        if (!entry.isDirectory())
                        {
                            // A file entry needs a separator in its name; entries without one are
                            // skipped but still leave their data to getNextEntry.
                            int index = zipEntryName.lastIndexOf(File.separator);
                            if (index != -1)
                            {
                                String fileName = zipEntryName.substring(index + 1, zipEntryName.length());
                                String path = zipEntryName.substring(0, index + 1);

                                // Image entries keep the directory recorded in the archive and get
                                // the import-time prefix, so "/x/imgs/a.jpg" with importTime "T"
                                // becomes "/x/imgs/Ta.jpg". All other entries go into the account
                                // folder under the name that fileNameMap maps them to, or their
                                // own name if unmapped.
                                if (zipEntryName.contains("/imgs/")) 
                                {
                                    fileName = ImportState.importTime + fileName;
                                }
                                else
                                {
                                    if (ImportState.fileNameMap != null)
                                    {
                                    	String newFileName = (String) ImportState.fileNameMap.get(fileName);
                                        if (newFileName != null)
                                        {
                                            fileName = newFileName;
                                        }
                                    }
                                    path = destPath;
                                }

                                // new file fullpath
                                String nFile = path + fileName;
                                File file = new File(nFile);
                                boolean rc = false;
                                try
                                {
                                    // createNewFile returning false for an existing file is not
                                    // treated as an error; the stream below overwrites it. Only an
                                    // IOException, such as a missing parent folder, leads to the
                                    // retry.
                                    file.createNewFile();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                    int lastSeparator = nFile.lastIndexOf(File.separator);
                                    if (lastSeparator != -1)
                                    {
                                        String dirPath = nFile.substring(0, lastSeparator);
                                        File dirFile = new File(dirPath);
                                        if (!dirFile.exists())
                                        {
                                            rc = dirFile.mkdirs();
                                            if (!rc)
                                            {
                                                // If the parent folder cannot be made or the retry
                                                // fails, this entry is skipped and unzipping
                                                // continues with the next one.
                                                continue;
                                            }
                                        }
                                    }
                                    rc = file.createNewFile();
                                    if (!rc)
                                    {
                                        continue;
                                    }
                                }

                                fout = new FileOutputStream(file);
                                byte[] b = new byte[1024];
                                int len;
                                // zin.read returns -1 at the end of the current entry, not of the
                                // archive, so this copies exactly one file.
                                while ((len = zin.read(b)) != -1)
                                {
                                    fout.write(b, 0, len);
                                    fout.flush();
                                }
                                fout.close();
                                fileCount ++;
                                progressHandler.sendMessage(progressHandler.obtainMessage(valueEight, (int)(50+optProgress*fileCount), 0));
                            }
                        }
                        else
                        {
                            // The trailing slash is dropped and the folder is made at the path
                            // named in the entry. The folder also counts toward the progress.
                            String dirPath = zipEntryName.substring(0, zipEntryName.length() - 1);
                            File dirFile = new File(dirPath);
                            dirFile.mkdirs();
                            fileCount ++;
                            progressHandler.sendMessage(progressHandler.obtainMessage(valueEight, (int)(50+optProgress*fileCount), 0));
                        }
                    }
                }
                // The bar is forced to 100 at the end, whatever the file count reached.
                progressHandler.sendMessage(progressHandler.obtainMessage(valueEight, 100, 0));
                zin.close();
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes whatever stream an exception left open; after a normal return both are
            // already closed.
            Util.closeQuietly(fout);
            Util.closeQuietly(zin);
        }
        return false;
    }

    /**
     * Builds a masked-password dialog for the backup at filePath that cannot be dismissed with the
     * back key. OK and cancel share one BackupPasswordButtonListener, which receives the dialog,
     * the input field, the path and the show-password box. The soft keyboard is raised for the
     * input field.
     */
    static void showBackupPasswordDialog(BcrSettingActivity activity, String filePath)
    {
        View passwordView = activity.getLayoutInflater().inflate(LayoutIds.enter_password_dialog, null);
        EditText inputEdit = (EditText) passwordView.findViewById(ViewIds.enter_password_edit);
        ((TextView) passwordView.findViewById(ViewIds.enter_password_hint)).setText(R.string.backup_password_hint);
        inputEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        CheckBox showPasswordCheckBox = (CheckBox) passwordView.findViewById(ViewIds.enter_password_show_check);
        Dialog passwordDialog = new AlertDialog.Builder(activity).setTitle(R.string.backup_password_title)
                .setView(passwordView).create();
        showPasswordCheckBox.setOnCheckedChangeListener(new BackupPasswordShowListener(activity, inputEdit));
        BackupPasswordButtonListener passwordListener = new BackupPasswordButtonListener(activity, inputEdit, filePath,
                passwordDialog, showPasswordCheckBox);
        passwordView.findViewById(ViewIds.enter_password_ok).setOnClickListener(passwordListener);
        passwordView.findViewById(ViewIds.enter_password_cancel).setOnClickListener(passwordListener);
        BcrMainActivity.showSoftKeyboard(activity, inputEdit);
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    /**
     * Offers the import choice with three buttons. The positive and neutral listeners receive the
     * same import arguments, and the negative button only closes the dialog.
     */
    static void showImportModeDialog(BcrSettingActivity activity, String dataFile, boolean isCamCard30,
            boolean isReplace, String hintOldCardHolderPassword, String zipFile, String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(R.string.import_mode_message);
        builder.setPositiveButton(R.string.import_mode_positive, new ImportModePositiveListener(activity, dataFile,
                isCamCard30, isReplace, hintOldCardHolderPassword, zipFile));
        builder.setNeutralButton(R.string.import_mode_neutral, new ImportModeNeutralListener(activity, dataFile,
                isCamCard30, isReplace, hintOldCardHolderPassword, zipFile));
        builder.setNegativeButton(R.string.import_mode_negative, null);
        builder.create().show();
    }

    /**
     * The three flags are passed to ImportConfirmListener as the strings "true" or "false", not as
     * booleans. isReplace also selects the warning text shown.
     */
    static void showImportConfirmDialog(BcrSettingActivity activity, String dataFile, boolean isCamCard30,
            boolean isReplace, boolean hasPassword, String hintOldCardHolderPassword, String zipFile)
    {
        String replaceText = String.valueOf(isReplace);
        String passwordText = String.valueOf(hasPassword);
        String camCard30Text = String.valueOf(isCamCard30);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.import_confirm_title);
        if (isReplace)
        {
            builder.setMessage(R.string.import_confirm_replace_message);
        }
        else
        {
            builder.setMessage(R.string.import_confirm_message);
        }
        builder.setNegativeButton(R.string.import_confirm_negative, null);
        builder.setPositiveButton(R.string.import_confirm_positive, new ImportConfirmListener(activity, dataFile,
                camCard30Text, passwordText, replaceText, hintOldCardHolderPassword, zipFile));
        builder.create();
        builder.show();
    }

    /**
     * Returns the live provider's card count, unfiltered by account.
     */
    static int getCardCount(BcrSettingActivity activity)
    {
        return activity.countCards(false, null);
    }

    /**
     * Lists the backup folders in a dialog, newest first. The names are stored in
     * activity.cardFileNames, which the context menu indexes, and the activity is registered for
     * long-press menus on the list so a backup can be deleted. A toast is shown instead when the
     * folder is missing or holds no entries.
     */
    static void showBackupListDialog(BcrSettingActivity activity)
    {
        String backupPath = PathConstants.BACKUP_DIR;
        if (new File(backupPath).exists())
        {
            activity.cardFileNames = listBackupDirs(backupPath);
            if (activity.cardFileNames != null && activity.cardFileNames.length > 0)
            {
                View view = ((LayoutInflater) activity.getSystemService("layout_inflater"))
                        .inflate(LayoutIds.backup_list_dialog, null);
                activity.fileListView = (ListView) view.findViewById(ViewIds.backup_list);
                BackupListAdapter adapter = new BackupListAdapter(activity, activity, LayoutIds.backup_list_item,
                        ViewIds.backup_item_name, activity.cardFileNames);
                adapter.setFileNames(activity.cardFileNames);
                activity.fileListView.setAdapter(adapter);
                activity.fileListView.setItemChecked(activity.selectedFileIndex, true);
                activity.fileListView.setOnCreateContextMenuListener(activity);
                activity.fileListView.setOnItemClickListener(new BackupItemClickListener(activity));
                activity.fileListDialog = new AlertDialog.Builder(activity).setTitle(R.string.backup_list_title)
                        .setView(view).create();
                activity.fileListDialog.show();
                ((Button) view.findViewById(ViewIds.backup_list_cancel))
                        .setOnClickListener(new BackupListCancelListener(activity));
                ((Button) view.findViewById(ViewIds.backup_list_import))
                        .setOnClickListener(new BackupListImportListener(activity, backupPath));
            }
            else
            {
                Toast.makeText(activity, R.string.no_backup_found, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(activity, R.string.no_backup_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty means no cards and at most one group. For example, 0 cards and 1 group gives true,
     * while 0 cards and 2 groups gives false.
     */
    static boolean isCardHolderEmpty(BcrSettingActivity activity)
    {
        int cardCount = activity.countCards(false, null);
        int groupCount = activity.countGroups(false, null);
        return cardCount <= 0 && groupCount <= 1;
    }

    /**
     * When BCRService.running is set, the service is started with the "BCRService.killService"
     * extra, which that service receives in its start intent.
     */
    static void stopBcrService(BcrSettingActivity activity)
    {
        if (BCRService.running)
        {
            Intent intent = new Intent(activity, BCRService.class);
            intent.putExtra("BCRService.killService", true);
            activity.startService(intent);
        }
    }

    /**
     * Receives every progress and error message posted by the export and import code. The what
     * field is one of the valueN constants, and arg1 carries the percentage for valueTen and
     * valueEight messages.
     */
    Handler progressHandler = new SettingHandler(this);
    
    /**
     * Runs only PreferenceActivity.onCreate, without loading the settings XML or calling
     * initPreferences.
     */
    public final void callSuperOnCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The preference XML must be loaded before initPreferences, because every findPreference
        // call there depends on it.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(XmlIds.settings);
        initPreferences();
    }
    
    public final void initPreferences()
    {
        // Storage readiness counts as true when the application object is null; otherwise import,
        // export and the system-camera option are disabled until storage is ready.
        final boolean support = CardUtils.isSystemCameraSupported();
        BcrApplication app = ((BcrApplication) getApplication());
        final boolean bcrReady = app == null || app.isStorageReady();

        // 获取主页面的CheckBoxPreference
        useSystemCameraPreference = (CheckBoxPreference) findPreference(PathConstants.LANGUAGE_KEYS[0]);
        // The preference found under the first language key gets LanguageChangeListener.
        useSystemCameraPreference.setOnPreferenceChangeListener(new LanguageChangeListener(this));
    	
        // Resets the backup-list and import state each time the preferences are set up.
        cardFileNames = null;
        importDbPath = "";
        selectedFileIndex = 0;
        // 导入按钮
        Preference importButton = findPreference("setting_import");
        if (importButton != null)
        {
            importButton.setEnabled(bcrReady);
            importButton.setOnPreferenceClickListener(new ImportClickListener(this));
        }

        // 导出按钮
        Preference exportButton = findPreference("setting_export");
        if (exportButton != null)
        {
            exportButton.setEnabled(bcrReady);
            exportButton.setOnPreferenceClickListener(new ExportClickListener(this));
        }

        // cardholder password
        passwordPreference = findPreference("setting_cardholder_password");
        if (passwordPreference != null)
        {
        	cardHolderPassword =  PreferenceManager.getDefaultSharedPreferences(this).getString("cardHolder_Password", null);
            // An empty stored password is handled the same as none.
            if (cardHolderPassword == null || cardHolderPassword.length() <= 0)
            {
                // no password set
                passwordPreference.setOnPreferenceClickListener(noPasswordClickListener);
            }
            else
            {
                // change password
                passwordPreference.setTitle(R.string.cc_pwd_title_191_v2);
                passwordPreference.setSummary(R.string.cc_pwd_title_192_v2);
                passwordPreference.setOnPreferenceClickListener(changePasswordClickListener);
            }
        }

        // 版本说明
        Preference versionIt = findPreference("setting_bcr_about");
		// The about and report-log preferences are used without null checks, so the settings XML
		// must define both keys.
		versionIt.setOnPreferenceClickListener(new AboutClickListener(this));

		// [Preference] 报告日志现象
        findPreference("setting_report_log").setOnPreferenceClickListener(new ReportLogClickListener(this));
        
        CheckBoxPreference useFrontCamera = (CheckBoxPreference) findPreference("setting_use_system_camera");
        // Enabled only when storage is ready and the system camera is supported.
        // setDisableDependentsState(true) disables dependent preferences while this box is
        // checked.
        useFrontCamera.setEnabled(bcrReady && support);
        useFrontCamera.setDisableDependentsState(true);
        useFrontCamera.setOnPreferenceClickListener(new SystemCameraClickListener(this, useFrontCamera));
    }
    
    @Override
    protected void onResume()
    {
        logger.info("onResume");
        
        // 登录名片夹账号设置的东西
        SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
        // The login entry opens SyncSettingActivity, titled with the user name, only when sync is
        // on and an account name is stored. Otherwise it opens LoginAccountActivity with the
        // generic title and summary.
        boolean autoSync = sharedPrefs.getBoolean("KEY_SYNC", false);
        String userName = sharedPrefs.getString("Account", null);
        Preference loginSyncPreference = findPreference("setting_account_login_delete");
        if (autoSync && userName != null)
        {
            Intent intent = new Intent(this, SyncSettingActivity.class);
            loginSyncPreference.setSummary(R.string.cc2_login_has_delete_desc);
            loginSyncPreference.setIntent(intent);
            loginSyncPreference.setTitle(userName);
        }
        else
        {
            Intent intent = new Intent(this, LoginAccountActivity.class);
            loginSyncPreference.setIntent(intent);
            loginSyncPreference.setTitle(R.string.cc2_login_title);
            loginSyncPreference.setSummary(R.string.cc2_login_desc);
        }
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        logger.info("onStart");
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        logger.info("onPause");
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        logger.info("onStop");
        super.onStop();
        // Runs on every stop, so the engine picks up language changes as soon as the screen is
        // left.
        applyLanguage(getPreferenceManager().getSharedPreferences());
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        AdapterView.AdapterContextMenuInfo info;
        try
        {
            // Menus raised by views other than an adapter list carry other info types; the cast
            // fails and the menu gets no items.
            info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        }
        catch (ClassCastException e)
        {
            return;
        }

        // The position is checked against cardFileNames, which showBackupListDialog filled before
        // the list could be long-pressed.
        if (info.position < cardFileNames.length)
        {
            contextMenu.setHeaderTitle(cardFileNames[info.position]);
            contextMenu.add(0, valueTwo, 0, R.string.cc_24_v16_n).setOnMenuItemClickListener(new DeleteBackupMenuListener(this));
        }
    }
    
    boolean isImporting = false;
    boolean isFirstRun = true;
    @Override
	protected Dialog onCreateDialog(int id) 
	{
		// The activity calls this once per id and keeps the dialog; onPrepareDialog runs before
		// every show. An unknown id returns null.
		Dialog dialog = null;
	
		switch (id)
		{
			case dialogIdProgress:
			{
				progressDialog = new ProgressDialog(BcrSettingActivity.this);
	            progressDialog.setMessage(getString(R.string.cc_35_v1));
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            progressDialog.setCancelable(false);
	            progressDialog.setProgress(0);
	            // The max set here is replaced by maxProgress in onPrepareDialog before each show.
	            progressDialog.setMax(100);
	            dialog = progressDialog;
			}
	     		break;
			case dialogIdPassword:
			{
	            final View passwordView = getLayoutInflater().inflate(LayoutIds.set_password_dialog, null);
	            // The first password field is kept in a field so code outside this method can read
	            // it; only the confirm field is handed to the listeners.
	            cardHolderPasswordEdit = (EditText) passwordView
	                    .findViewById(ViewIds.set_password_edit);
	            final EditText confirmPasswordEdit = (EditText) passwordView
	                    .findViewById(ViewIds.set_password_confirm_edit);
	            CheckBox showPasswordCheckBox = (CheckBox) passwordView
	                    .findViewById(ViewIds.set_password_show_check);
	            final int password129 = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
	            cardHolderPasswordEdit.setInputType(password129);
	            confirmPasswordEdit.setInputType(password129);
	            AlertDialog passwordDialog = new AlertDialog.Builder(BcrSettingActivity.this)
	                    .setTitle(R.string.cc_pwd_title_211_v2).setView(
	                            passwordView).create();
	            
	            showPasswordCheckBox.setOnCheckedChangeListener(new SetPasswordShowListener(this, confirmPasswordEdit));

	            final SetPasswordButtonListener passwordListener = new SetPasswordButtonListener(this, confirmPasswordEdit, passwordDialog, showPasswordCheckBox);
	            passwordView.findViewById(ViewIds.set_password_ok).setOnClickListener(
	                    passwordListener);
	            passwordView.findViewById(ViewIds.set_password_cancel).setOnClickListener(
	                    passwordListener);
	            BcrMainActivity.showSoftKeyboard(BcrSettingActivity.this, cardHolderPasswordEdit);
	            dialog = passwordDialog;
			}
		  	break;
			case dialogIdChangePassword:
			{
				final View passwordView = getLayoutInflater().inflate(LayoutIds.enter_password_dialog, null);
	            // Kept in a field so code outside this method can read the entered password.
	            passwordEdit = (EditText) passwordView
	                    .findViewById(ViewIds.enter_password_edit);
	            final int password129 = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
	            passwordEdit.setInputType(password129);
	            CheckBox showPasswordCheckBox = (CheckBox) passwordView
	                    .findViewById(ViewIds.enter_password_show_check);
	            AlertDialog passwordDialog = new AlertDialog.Builder(BcrSettingActivity.this)
	                    .setView(passwordView).create();
	            passwordDialog.setTitle(R.string.cc_pwd_title_220_v2);
	            showPasswordCheckBox.setOnCheckedChangeListener(new EnterPasswordShowListener(this));

	            final EnterPasswordButtonListener passwordListener = new EnterPasswordButtonListener(this, passwordDialog, showPasswordCheckBox);
	            passwordView.findViewById(ViewIds.enter_password_ok).setOnClickListener(
	                    passwordListener);
	            passwordView.findViewById(ViewIds.enter_password_cancel).setOnClickListener(
	                    passwordListener);
	            BcrMainActivity.showSoftKeyboard(BcrSettingActivity.this, passwordEdit);
	            dialog = passwordDialog;
			}
		  	break;
			case dialogIdConfirm:
			{
				View view = View.inflate(BcrSettingActivity.this, LayoutIds.confirm_dialog, null);
	            TextView relationView = (TextView)view.findViewById(ViewIds.confirm_message);
	            relationView.setText(getString(R.string.cc_critical_4, getString(R.string.cc_critical_4_vv2)));
	            // The check box, its label and the surrounding layout share one listener, so a tap
	            // anywhere in that row has the same effect.
	            ConfirmViewClickListener tmClickListener = new ConfirmViewClickListener(BcrSettingActivity.this);
	            view.findViewById(ViewIds.confirm_check_box).setOnClickListener(
	                    tmClickListener);
	            view.findViewById(ViewIds.confirm_check_text).setOnClickListener(
	                    tmClickListener);
	            view.findViewById(ViewIds.confirm_check_layout).setOnClickListener(
	                    tmClickListener);
	            // The button listeners are fields declared at the end of the class. Field
	            // initializers run when the activity is constructed, so both are set before any
	            // dialog is created.
	            dialog = new AlertDialog.Builder(BcrSettingActivity.this).setTitle(R.string.cc_critical_3)
	                    .setIcon(DrawableIds.confirm_dialog_icon).setPositiveButton(R.string.cc_critical_5,
	                            positiveClickListener)
	                    .setNegativeButton(R.string.cc_critical_6,
	                            negativeClickListener).setView(view).create();
			}
			break;
			case dialogIdWait:
			{
				ProgressDialog waitDialog = new ProgressDialog(BcrSettingActivity.this);
				dialog = waitDialog;
	            waitDialog.setMessage(getString(R.string.cc_28_v8));
	            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            // Not cancelable, so the back key cannot dismiss it; the code that shows it must
	            // also dismiss it.
	            waitDialog.setCancelable(false);
			}
			break;
			default:
				break;
		}
		return dialog;
	}
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
    	switch (id)
    	{
    		case dialogIdProgress:
    		{
    			if (progressDialog != null)
    			{
    				// Applies the current maxProgress on each show, since onCreateDialog runs only
    				// once per id.
    				progressDialog.setMax(maxProgress);
    			}
    		}
    		break;
    		default:
    			break;
    	}
    	super.onPrepareDialog(id, dialog);
    }
    
    /**
     * Created with the activity, these listeners are shared by every confirm dialog it builds.
     */
    private final DialogInterface.OnClickListener positiveClickListener = new ConfirmPositiveListener(this);
    private final DialogInterface.OnClickListener negativeClickListener = new ConfirmNegativeListener(this);

}
