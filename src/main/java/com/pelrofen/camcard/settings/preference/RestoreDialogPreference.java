/*
 * Restores card data from a backup folder picked in a dialog. showRestoreChooser,
 * showReplaceOrInsertDialog and showImportConfirm build the dialogs whose listeners drive the
 * flow, and RestoreTask then works in the background. It may decrypt the database into a temporary
 * file, counts contacts and may pause for a password. importBackup then loads the database through
 * ImportDbUtils, and unzipBackup extracts notetable.zip and the image archive. The background
 * thread reports progress through numbered messages to handler, and it shares the waitingForInput
 * and importReady fields with the UI thread.
 */
package com.pelrofen.camcard.settings.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.Preference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BCRService;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.ImportDbUtils;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.PermissionRequester;

import androidx.appcompat.app.AlertDialog;
import log.Log2;
import log.Logger;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RestoreDialogPreference extends Preference {

    /**
     * Folder names from the last showRestoreChooser call, in the same order as the chooser's
     * single-choice items, so an item position indexes this list.
     */
    ArrayList<CharSequence> backupFolderNames;

    /**
     * Fixed output path of decryptDatabase; each decryption overwrites it, and onPostExecute
     * deletes it after every run.
     */
    private static final String decodedCamcardDbPath = PathConstants.BCR_DIR + "decode_camcard.db";

    /**
     * Path of the last successful decryption; only decryptDatabase sets it, and initialize resets
     * it.
     */
    String decodedDbPath;

    private static final String decodedCardHolderDbPath = PathConstants.BCR_DIR + "decode_card_holder.db";

    // DES key, also used as the IV (8 bytes)
    private static final byte[] desKey = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Read by the background thread after the password wait. True lets importBackup run, and false
     * makes doInBackground return 0, which shows no toast. doInBackground sets it to true at the
     * start of each run.
     */
    boolean importReady = true;

    /**
     * doInBackground sets this when it posts a password prompt. The background thread then sleeps
     * in 500 ms steps until another thread sets it to false.
     */
    boolean waitingForInput = false;

    /**
     * Contact count of the backup, taken from ImportDbUtils.countContacts; it is 100 until a run
     * has counted.
     */
    int importCount = 100;

    /**
     * Created by the default Handler constructor during construction, so it delivers on the thread
     * that built this preference. RestoreTask posts codes 8 (progress in arg1), 11 (password
     * string), 12, 13, 14 and 15 to it.
     */
    Handler handler = new RestoreMessageHandler(this);

    AlertDialog chooserDialog;

    /**
     * Item checked when the chooser opens; initialize resets it to 0.
     */
    int selectedIndex = 0;

    ProgressDialog2 importCallback;

    static Logger logger = Log2.getLogger("RestoreDialogPreference");

    public RestoreDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public RestoreDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Does nothing while BCRService.running is false. Otherwise it sends the service, through
     * startService, an intent carrying the BCRService.killService extra set to true.
     */
    final void stopBcrService() {
        if (BCRService.running) {
            Intent intent = new Intent(getContext(), BCRService.class);
            intent.putExtra("BCRService.killService", true);
            getContext().startService(intent);
        }
    }

    /**
     * Shows a toast instead of a dialog when the backup directory is missing or holds no eligible
     * folder. Eligible folders are the directory's children, sorted by FileTimeComparator, that
     * contain no card_holder_cipher file. Their names become single-choice items, and both the OK
     * button and item long-clicks receive the backup path.
     */
    final void showRestoreChooser() {
        String backupPath = PathConstants.DATABASES_BACKUP_DIR;
        if (!(AppUtils.fileExists(backupPath))) {
            AppUtils.showPreferenceToast(this, R.string.no_backup, Toast.LENGTH_LONG);
            return;
        }

        ArrayList<CharSequence> arrayList = new ArrayList<CharSequence>();
        File[] files;
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and the no-backup toast follows.
        if (backupPath != null && (files = new File(backupPath).listFiles()) != null) {
            Arrays.sort(files, new FileTimeComparator(this));
            for (File f : files) {
                Util.d("RestoreDialogPreference", "f.getName():" + f.getName());
                // A child folder holding a card_holder_cipher file is left out of the list.
                File f30Card = new File(f, "card_holder_cipher");
                if (!(f30Card.exists())) {
                    arrayList.add(f.getName());
                }
            }
        }

        backupFolderNames = arrayList;
        if (backupFolderNames != null && backupFolderNames.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(R.string.setting_import);
            builder.setSingleChoiceItems(backupFolderNames.toArray(new CharSequence[backupFolderNames.size()]), selectedIndex, new RestoreItemSelectListener(this));
            builder.setPositiveButton(android.R.string.ok, new RestoreFileConfirmListener(this, backupPath));
            builder.setNegativeButton(android.R.string.cancel, null);

            chooserDialog = builder.create();
            // The AlertDialog builds its list view during create(), so the long-click listener can
            // be attached before show().
            ListView list = chooserDialog.getListView();
            list.setOnItemLongClickListener(new RestoreFileLongClickListener(this, backupPath));
            chooserDialog.show();
        } else {
            AppUtils.showPreferenceToast(this, R.string.no_backup, Toast.LENGTH_LONG);
        }

    }

    /**
     * Reaching the application casts the context to Activity, so this preference must be created
     * with an Activity context. The preference is enabled only when the application reports its
     * flag as set; a null application counts as set.
     */
    void initialize() {
        this.backupFolderNames = null;
        this.decodedDbPath = "";
        selectedIndex = 0;
        BcrApplication application = (BcrApplication) ((Activity) getContext()).getApplication();
        boolean flag = true;
        if(application != null){
            flag = application.isFlagSet();
        }
        setEnabled(flag);
        setOnPreferenceClickListener(new RestoreClickListener(this));
    }

    // Prompts for the card holder password of a protected backup.
    void showPasswordDialog(String password) {
        // The password argument goes to the OK listener along with the input box and the
        // show-password checkbox. The dialog is made non-cancelable, so a back press or outside
        // tap does not close it; only its two buttons do.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.group_editor_unlock, null);
        EditText passwordBox = (EditText) view.findViewById(R.id.unlock_pwd_box);
        ((TextView) view.findViewById(R.id.lockTextView)).setText(R.string.a_msg_input_cardholder_password);
        // text password
        passwordBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        CheckBox showPasswordBox = (CheckBox) view.findViewById(R.id.unlockCheckBox);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.input_pwd_hint);
        builder.setView(view, getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0,
                getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
        builder.setNegativeButton(R.string.cancle_button, new RestorePasswordCancelListener(this, passwordBox, showPasswordBox));
        builder.setPositiveButton(R.string.ok_button, new RestorePasswordConfirmListener(this, passwordBox, password, showPasswordBox));
        Dialog dialog = builder.create();
        // Checkbox toggles go to RestoreVisibilityListener, which receives the input box.
        showPasswordBox.setOnCheckedChangeListener(new RestoreVisibilityListener(this, passwordBox));
        // Asks for the soft keyboard on the input box before the dialog is shown.
        PermissionRequester.showSoftInput(getContext(), passwordBox);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 解密，获得原始DB在SDCARD上解密后的文件的路径
     */
    private String decryptDatabase(final String dbFilePath) {
        // Returns the path of the decrypted copy, or null when the source is missing or empty or
        // when any step throws. DES in CFB8 mode with no padding gives one output byte for each
        // input byte, so the copy has the same length as the source. The data is streamed through
        // a CipherInputStream in 1024-byte chunks.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File file = new File(dbFilePath);
            // A zero-length file is treated the same as a missing one.
            if (!file.exists() || file.length() < 1) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");
            DESKeySpec desKeySpec = new DESKeySpec(desKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            try {
                // A failure here is only printed. The error raised when the cipher is first used
                // then reaches the outer catch, and null is returned.
                cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKeySpec), new IvParameterSpec(desKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Writes to the fixed decodedCamcardDbPath, replacing any earlier decrypted copy.
            fos = new FileOutputStream(decodedCamcardDbPath);
            is = new CipherInputStream(new FileInputStream(dbFilePath), cipher);
            int length = 1024;
            byte[] buffer = new byte[length];
            int numRead;
            while ((numRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, numRead);
            }
            fos.flush();
            fos.close();
            is.close();
            decodedDbPath = decodedCamcardDbPath;
            return this.decodedDbPath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(fos);
            Util.closeQuietly(is);
        }
        return null;
    }

    /**
     * Returns true for an existing zero-length archive or after a full pass over the entries.
     * Returns false for a null path, an entry name containing ../, or an exception outside the
     * per-entry handling, such as a missing archive failing to open. It first extracts
     * notetable.zip from the archive's folder. It then writes each entry that has a separator in
     * its name to a directory chosen from the entry path, renaming it through
     * ImportDbUtils.headFileMap. It reports progress code 8 from 72 up to 100.
     */
    boolean unzipBackup(String zipFile) {
        AppUtils.logStringPair("xxx zipFile", zipFile, "RestoreDialogPreference");
        if (zipFile != null) {
            ZipInputStream zis = null;
            try {
                File f = new File(zipFile);
                if (f.exists() && f.length() <= 0) {
                    return true;
                }
                long totalSize = f.length();
                String filepath = f.getParent()+"/notetable.zip";
                // Bytes written from notetable.zip are added to both the total and the read count,
                // so the percentages below continue from the note table's share instead of
                // restarting.
                long noteTableSize = unzipNoteTable(filepath,totalSize);
                long byteRead = noteTableSize;
                totalSize = totalSize+noteTableSize;

                zis = new ZipInputStream(new FileInputStream(zipFile));
                BcrApplication bcrApp = (BcrApplication) ((Activity) getContext()).getApplication();
                bcrApp.getCurrentAccount();
                // Default target directory for entries outside /imgs/, created if absent.
                String syncImgsDir = PathConstants.SYNC_IMGS_DIR;
                File sd = new File(syncImgsDir);
                if (!sd.exists()) {
                    sd.mkdirs();
                }

                // count it on db
                Uri cardsUri = ProviderSyncHelper.CardsColumns.CONTENT_URI;
                Cursor c = getContext().getContentResolver().query(cardsUri, new String[]{"_id"}, null, null, null);
                if (c != null) {
                    c.getCount();
                    c.close();
                }

                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    // A failure inside one entry is printed, and the loop moves on to the next
                    // entry while still sending progress.
                    try {
                        String zipEntryName = entry.getName();
                        if (zipEntryName == null) {
                            continue;
                        }
                        // Any entry name containing ../ ends the whole extraction with false;
                        // files already written stay in place.
                        if (zipEntryName.contains("../")) {
                            return false;
                        }
                        if (entry.isDirectory()) {
                            new File(zipEntryName).mkdirs();
                        } else if (zipEntryName.lastIndexOf(File.separator) == -1) {
                            continue;
                        } else {
                            // 建立文件
                            File newFlie = new File(zipEntryName);

                            //保证文件都存在
                            File dir = newFlie.getParentFile();
                            if ((dir != null) && !dir.exists()) {
                                dir.mkdirs();
                            }

                            String newFileName = newFlie.getName();
                            String newFileDir = newFlie.getParent();
                            // headFileMap maps a stored file name to the name to write. Unmapped
                            // names are kept, and a null map is only logged.
                            if(ImportDbUtils.headFileMap!= null){
                                String want = ImportDbUtils.headFileMap.get(newFileName);
                                if(want!=null){
                                    newFileName = want;
                                }
                            }else{
                                logger.error("RestoreDialogPreference","ImportDbUtils.imgFileMap is null", null);
                            }
                            // Picks the target directory from the entry path:
                            // a/imgs/thumbnail/x.jpg goes to THUMBNAIL_DIR, a/imgs/x.jpg to
                            // IMGS_DIR, and a/other/x.jpg to SYNC_IMGS_DIR.
                            if(!zipEntryName.contains("/imgs/")){
                                newFileDir = syncImgsDir;
                            }else{
                                if(zipEntryName.contains("/imgs/thumbnail/"))
                                    newFileDir = PathConstants.THUMBNAIL_DIR;
                                else if(zipEntryName.contains("/imgs/"))
                                    newFileDir = PathConstants.IMGS_DIR;
                            }

                            // This is plain string concatenation, so each directory constant must
                            // end with a separator.
                            String newFileFullPath = newFileDir+newFileName;
                            Util.d("RestoreDialogPreference","zipEntryName="+newFileFullPath);

                            FileOutputStream fos = new FileOutputStream(new File(newFileFullPath));
                            try {
                                int len;
                                byte[] buffer = new byte[1024];
                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // so this loop copies exactly one entry.
                                while ((len = zis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                    byteRead = byteRead + len;
                                }
                                fos.flush();
                            } finally {
                                Util.closeQuietly(fos);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Maps bytes read onto 72 to 100 percent: with totalSize 1000 and byteRead
                    // 500, 28 * 500 / 1000 + 72 = 86. Long arithmetic keeps 28 * byteRead from
                    // overflowing. totalSize is at least 1 here, because an empty archive returned
                    // earlier.
                    int progress = (int) (28L * byteRead / totalSize + 72L);
                    handler.sendMessage(handler.obtainMessage(8, progress, 0));
                }
                // Finishes the bar at 100 once every entry has been handled.
                handler.sendMessage(handler.obtainMessage(8, 100, 0));
                zis.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(zis);
            }
        }
        return false;
    }

    /**
     * Opens the backup database and posts code 12. In replace mode it first deletes the current
     * data. When isCamCard30 is set, it imports with progress code 8 and then extracts the files,
     * and the result of unzipBackup becomes the return value. With isCamCard30 false, nothing is
     * imported and it returns false. Only SQLiteException is caught here.
     */
    private boolean importBackup(String backupDbPath, boolean isCamCard30, boolean isReplace, String preference, String zipFile) {

        long beforeTime = System.currentTimeMillis();
        String begin = String.valueOf(beforeTime);
        logger.debug("RestoreDialogPreference", "doInBackground isCamCard30=" + isCamCard30 + " isReplace=" + isReplace + " preference=" + preference + " zipFile=" + zipFile, null);

        boolean success = false;
        // openOrCreateDatabase creates an empty database file when none exists at the path.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(backupDbPath, null);

        try {
            handler.sendEmptyMessage(12);
            if (isReplace) {
                ImportDbUtils.deleteCurrentCamCardDb(getContext(), handler, 8);
            }

            if (isCamCard30) {
                ImportDbUtils.importCamCardDb30(getContext(), db, handler, 8, preference);
                success = unzipBackup(zipFile);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }

            // Clearing the shared name map keeps this backup's renames out of the next import.
            if (ImportDbUtils.headFileMap != null)
                ImportDbUtils.headFileMap.clear();
        }
        long endTime = System.currentTimeMillis();
        logger.debug("import cost time is " + (endTime - beforeTime));
        return success;
    }

    /**
     * Shows a yes/no dialog whose message depends on isReplace. The flags become strings because
     * RestoreTask takes String params and parses them back with Boolean.valueOf. The listener's
     * constructor arguments follow the order of doInBackground's params 0 to 5.
     */
    void showImportConfirm(final String backupDbPath, final boolean decryptDb, final boolean isReplace, final boolean isCamCard30, final String preference, final String zipFile) {
        String sIsReplace = String.valueOf(isReplace);
        String sIsCamCard30 = String.valueOf(isCamCard30);
        String sDecryptDb = String.valueOf(decryptDb);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dlg_title);
        if (isReplace) {
            builder.setMessage(R.string.a_msg_replace_backup_data_to_cardholder);
        } else {
            builder.setMessage(R.string.a_msg_insert_backup_data_to_cardholder);
        }
        builder.setNegativeButton(R.string.alert_dialog_no, null);
        builder.setPositiveButton(R.string.alert_dialog_yes, new RestoreExecuteListener(this,backupDbPath,sDecryptDb,sIsCamCard30,sIsReplace,preference,zipFile));
        builder.create();
        builder.show();
    }

    /**
     * Offers three buttons for the chosen backup. Positive is Replace, handled by
     * RestoreConfirmListener; neutral is Insert, handled by RestoreCancelConfirmListener; negative
     * closes the dialog and does nothing else.
     */
    void showReplaceOrInsertDialog(final String backupDbPath, final boolean decryptDb, final boolean isCamCard30, final String preference, final String zipFile, final String itemTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(itemTitle);
        builder.setMessage(R.string.a_msg_replace_or_insert);
        builder.setPositiveButton(R.string.a_btn_replace, new RestoreConfirmListener(this, backupDbPath, decryptDb, isCamCard30, preference, zipFile));
        builder.setNeutralButton(R.string.a_btn_insert, new RestoreCancelConfirmListener(this, backupDbPath, decryptDb, isCamCard30, preference, zipFile));
        builder.setNegativeButton(R.string.button_cancel, null);
        AlertDialog replaceOrReplaceDialog = builder.create();
        replaceOrReplaceDialog.show();
    }

    /**
     * Runs the import off the UI thread with six String params. The result is 1 on success, 0 when
     * importReady was cleared during the password wait, and -1 when decryption or the import
     * failed.
     */
    class RestoreTask extends AsyncTask<String, Boolean, Integer> {
        @Override
        protected void onPreExecute() {
            LogAgent.action("OS_General", "restore", null);

            // Code 14 is posted before any background work, and code 15 after it, in
            // onPostExecute.
            handler.sendEmptyMessage(14);
        }

        @Override
        protected Integer doInBackground(String... params) {
            boolean isCamCard30 = Boolean.valueOf(params[2]);
            boolean decryptDb = Boolean.valueOf(params[1]);
            String backupDbPath = params[0];
            boolean isReplace = Boolean.valueOf(params[3]);
            String preference = params[4];
            String zipFile = params[5];

            // Both flags are reset at the start of each run, so values left by a previous run do
            // not block or cancel this one.
            waitingForInput = false;
            importReady = true;
            if (decryptDb) {
                // The decrypted copy's path replaces the input path; a null from a failed
                // decryption goes straight to -1.
                backupDbPath = decryptDatabase(backupDbPath);
            }

            if (backupDbPath != null) {
                boolean success = false;
                SQLiteDatabase backupDb = SQLiteDatabase.openOrCreateDatabase(backupDbPath, null);
                // Contacts are counted before the import, and code 13 is posted once the count is
                // done.
                importCount = ImportDbUtils.countContacts(getContext(), backupDb, preference, isCamCard30);
                handler.sendEmptyMessage(13);
                // A non-blank stored password sets waitingForInput before the trimmed value is
                // posted with code 11. That way the UI thread cannot clear the flag before it has
                // been raised.
                String phone = ImportDbUtils.readPasswordFromFile(getContext(), preference);
                if (phone != null && phone.trim().length() > 0) {
                    waitingForInput = true;
                    handler.sendMessage(handler.obtainMessage(11, phone.trim()));
                }
                // The backup database is closed before the wait, and importBackup opens its own
                // connection.
                if (backupDb != null) {
                    backupDb.close();
                }
                // Polls every 500 ms; when no password was stored the flag is already false and
                // the loop is skipped.
                while (waitingForInput) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (importReady) {
                    success = importBackup(backupDbPath, isCamCard30, isReplace, preference, zipFile);
                } else {
                    return 0;
                }

                return success ? 1 : -1;
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The temporary decrypted database is deleted after every run, whatever the result.
            handler.sendEmptyMessage(15);
            File file = new File(decodedCamcardDbPath);
            if (file.exists()) {
                file.delete();
            }

            // Success requests a sync and shows the finish toast; -1 shows the failure toast, and
            // 0 shows nothing.
            if (result == 1) {
                ProviderSyncHelper.requestMustSync(getContext());
                AppUtils.showPreferenceToast(RestoreDialogPreference.this, R.string.import_finish, Toast.LENGTH_LONG);
            }
            else if (result == -1) {
                AppUtils.showPreferenceToast(RestoreDialogPreference.this, R.string.a_msg_import_backup_data_failed, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 解压Backup包中的noteTable.zip，注意此压缩包的名字是写死的值
     * @param tatolSize 用于计算百分比的总zipfile大小
     */
    private long unzipNoteTable(String NoteTableZipFile, long tatolSize) {
        // Returns the number of uncompressed bytes written, or 0 for a null path, an existing
        // empty archive or any exception. Entries whose name, or whose mapped name, contains ../
        // are skipped rather than ending the extraction. Each file is written into its entry's own
        // parent directory, under the name taken from headFileMap.
        if (NoteTableZipFile != null) {
            AppUtils.logStringPair("xxx NoteTable zipFile:", NoteTableZipFile, "RestoreDialogPreference");
            ZipInputStream zis = null;
            try {
                File f = new File(NoteTableZipFile);
                if (f.exists() && f.length() <= 0) {
                    return 0;
                }
                // The note table's compressed size is added to the caller's total to form the
                // progress denominator.
                long totalSize = tatolSize+f.length();
                long byteRead = 0;
                zis = new ZipInputStream(new FileInputStream(NoteTableZipFile));
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    String zipEntryName = entry.getName();
                    if (zipEntryName == null) {
                        continue;
                    }
                    Util.d("RestoreDialogPreference", "xxx NoteTable zipEntryName="+zipEntryName);
                    if (zipEntryName.contains("../")) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        new File(zipEntryName).mkdirs();
                    } else if (zipEntryName.lastIndexOf(File.separator) == -1) {
                        // Names with no separator are skipped, which also means dir below is not
                        // null.
                        continue;
                    } else {
                        // 建立文件
                        File newFlie = new File(zipEntryName);

                        //保证文件都存在
                        File dir = newFlie.getParentFile();
                        if ((dir != null) && !dir.exists()) {
                            dir.mkdirs();
                        }

                        String newFileName = newFlie.getName();
                        if(ImportDbUtils.headFileMap!= null){
                            String want = ImportDbUtils.headFileMap.get(newFileName);
                            if(want!=null){
                                newFileName = want;
                            }
                        }else{
                            logger.error("RestoreDialogPreference","xxx NoteTable ImportDbUtils.imgFileMap is null", null);
                        }
                        if (newFileName.contains("../")) {
                            continue;
                        }

                        // Written next to the entry path, not into the fixed image directories
                        // that unzipBackup uses.
                        File newSaveImg = new File(dir, newFileName);

                        int len;
                        byte[] buffer = new byte[1024];
                        FileOutputStream fos = new FileOutputStream(newSaveImg);
                        try {
                            while ((len = zis.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                byteRead = byteRead + len;
                            }
                            fos.flush();
                        } finally {
                            Util.closeQuietly(fos);
                        }
                    }
                    // Uses the same 72 to 100 percent mapping as unzipBackup, with this method's
                    // own total.
                    int progress = (int) (28L * byteRead / totalSize + 72L);
                    handler.sendMessage(handler.obtainMessage(8, progress, 0));
                }
                Util.closeQuietly(zis);
                if(byteRead>0){
                    return byteRead;
                }else{
                    return 0;
                }

            } catch (Exception e) {
                // ignore
            } finally {
                Util.closeQuietly(zis);
            }
        }
        return 0;
    }
}
