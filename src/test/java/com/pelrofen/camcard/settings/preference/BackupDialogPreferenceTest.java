package com.pelrofen.camcard.settings.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.settings.OcrManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** Backup to the SD card writes the DES-encrypted card database; restore offers that backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupDialogPreferenceTest {

    @Test
    public void backupWritesTheEncryptedDatabaseAndRestoreListsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OcrManagerActivity activity = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        // room on the device, and the app's folder that the start makes
        com.pelrofen.camcard.Util.initAppContext(activity);
        ShadowStatFs.registerStats(activity.getFilesDir(), 100000, 100000, 100000);
        com.pelrofen.camcard.BackupImportListTest.deleteBackups();
        new File(PathConstants.bcrDir).mkdirs();
        // a device keeps the database in <data root>/<package>/databases, where the backup reads it
        ContentValues card = new ContentValues();
        card.put("recognize_state", 4);
        activity.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card);
        File dataDir = new File(CamCardProvider.dbHelper.getReadableDatabase().getPath()).getParentFile().getParentFile();
        java.nio.file.Files.createSymbolicLink(new File(new File(activity.getApplicationInfo().dataDir).getParentFile(),
                activity.getPackageName()).toPath(), dataDir.toPath());

        BackupDialogPreference backup = (BackupDialogPreference) activity.findPreference("setting_export");
        // the export that the preference's click starts, run here instead of on the task's worker
        assertTrue(backup.new ExportTask().doInBackground());
        ShadowLooper.idleMainLooper();
        File[] backups = new File(PathConstants.databasesBackupDir).listFiles();
        assertEquals(1, backups.length);
        File cipher = new File(backups[0], "camcard_cipher");
        assertTrue(cipher.length() > 0);

        byte[] head = new byte[15];
        try (FileInputStream raw = new FileInputStream(cipher)) {
            raw.read(head);
        }
        assertTrue(!new String(head, StandardCharsets.US_ASCII).equals("SQLite format 3"));
        byte[] key = new byte[8];
        Cipher des = Cipher.getInstance("DES/CFB8/NoPadding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        try (CipherInputStream plain = new CipherInputStream(new FileInputStream(cipher), des)) {
            plain.read(head);
        }
        assertEquals("SQLite format 3", new String(head, StandardCharsets.US_ASCII));

        RestoreDialogPreference restore = (RestoreDialogPreference) activity.findPreference("setting_import");
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        assertEquals(backups[0].getName(), list.getAdapter().getItem(0).toString());
    }
}
