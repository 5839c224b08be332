package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupImportListTest {

    /**
     * Export in the settings backs the card holder up to the storage; Import lists that backup and,
     * in the mode that adds, brings its card in beside the one the holder has.
     */
    @Test
    public void theExportedBackupIsListedAndImported() throws Exception {
        deleteBackups();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        BcrSettingActivity settings = Robolectric.buildActivity(BcrSettingActivity.class).setup().get();
        ContentValues card = new ContentValues();
        card.put("recognize_state", 4);
        settings.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card);

        click(settings, "setting_export");
        String exported = settings.getString(R.string.cc_base_4_7_export_success);
        idleUntil(() -> ShadowToast.showedToast(exported));
        assertTrue(ShadowToast.showedToast(exported));
        String[] backups = new File(PathConstants.BACKUP_DIR).list();
        assertEquals(1, backups.length);

        click(settings, "setting_import");
        // the critical notice of a card holder that holds cards, ticked and accepted
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.confirm_check_layout).performClick();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.findViewById(R.id.backup_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(backups[0], rows.getAdapter().getItem(0));
        list.findViewById(R.id.backup_list_import).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String imported = settings.getString(R.string.import_finish);
        idleUntil(() -> ShadowToast.showedToast(imported));
        assertTrue(ShadowToast.showedToast(imported));
        try (Cursor cards = settings.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                null, null, null, null)) {
            assertEquals(2, cards.getCount());
        }
    }

    /** A tap on the settings row of the preference KEY. */
    public static void click(PreferenceActivity settings, String key) {
        ListView rows = settings.getListView();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == settings.findPreference(key)) {
                rows.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until DONE holds (the end of the work the app runs in the background), ten seconds at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The card's folders stay for the whole test process (PathConstants keeps the card of its first
     * launch): a test that counts the backups starts with none there.
     */
    public static void deleteBackups() throws IOException {
        Path backups = Paths.get(PathConstants.BACKUP_DIR);
        if (Files.exists(backups)) {
            try (Stream<Path> files = Files.walk(backups)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }
}
