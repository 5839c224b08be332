/*
 * Exercises card backup export and import, reached from the cards-and-recognition settings screen,
 * through helpers from BackupImportListTest that tap preferences by key and idle until a condition
 * holds. After one card row is inserted, Export must leave a single backup folder whose
 * camcard_cipher file does not begin with the SQLite header but decrypts with DES/CFB8 to a file
 * that does. Import then picks that folder and walks through its dialogs, after which the card
 * table holds two rows.
 */
package com.pelrofen.camcard.settings.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BackupImportListTest;
import com.pelrofen.camcard.PathConstants;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Export in the settings writes the DES-encrypted card database to the SD card; Import offers that
 * backup and, in the mode that inserts, brings its card in beside the one the holder has.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDialogPreferenceTest {

    @Test
    public void exportWritesTheEncryptedDatabaseAndImportInsertsIt() throws Exception {
        // A mounted state lets the export treat external storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OcrManagerActivity activity = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        // room on the device
        com.pelrofen.camcard.Util.initAppContext(activity);
        // Registers 100000 total, free and available blocks for the files directory.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100000, 100000, 100000);
        // Earlier backups are removed, so the listing below holds only this export.
        BackupImportListTest.deleteBackups();
        ContentValues card = new ContentValues();
        // One card with recognize_state 4; the import later raises the row count to 2.
        card.put("recognize_state", 4);
        activity.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card);

        BackupImportListTest.click(activity, "setting_export");
        String exported = activity.getString(R.string.succeed_to_export);
        BackupImportListTest.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals(exported, shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        File[] backups = new File(PathConstants.databasesBackupDir).listFiles();
        assertEquals(1, backups.length);
        File cipher = new File(backups[0], "camcard_cipher");
        assertTrue(cipher.length() > 0);

        // 15 bytes is the length of the text SQLite format 3 that opens an SQLite database file.
        byte[] head = new byte[15];
        try (FileInputStream raw = new FileInputStream(cipher)) {
            raw.read(head);
        }
        assertTrue(!new String(head, StandardCharsets.US_ASCII).equals("SQLite format 3"));
        byte[] key = new byte[8];
        // CFB8 works byte by byte without padding, so the first 15 plain bytes come from the first
        // 15 cipher bytes. The same eight-byte array serves as both key and IV.
        Cipher des = Cipher.getInstance("DES/CFB8/NoPadding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        try (CipherInputStream plain = new CipherInputStream(new FileInputStream(cipher), des)) {
            plain.read(head);
        }
        assertEquals("SQLite format 3", new String(head, StandardCharsets.US_ASCII));

        BackupImportListTest.click(activity, "setting_import");
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        // The chooser's first entry is the backup folder's name.
        assertEquals(backups[0].getName(), list.getAdapter().getItem(0).toString());
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String imported = activity.getString(R.string.import_finish);
        BackupImportListTest.idleUntil(() -> ShadowToast.showedToast(imported));
        assertTrue(ShadowToast.showedToast(imported));
        try (Cursor cards = activity.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                null, null, null, null)) {
            // Two rows: the card already held plus the imported one.
            assertEquals(2, cards.getCount());
        }
    }
}
