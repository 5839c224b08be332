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

    /** Import in the settings lists the backups on the storage. */
    @Test
    public void importListsTheBackups() throws IOException {
        deleteBackups();
        new File(PathConstants.BACKUP_DIR, "2026-12-15 10-00").mkdirs();
        BcrSettingActivity settings = Robolectric.buildActivity(BcrSettingActivity.class).setup().get();
        click(settings, "setting_import");
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView backups = list.findViewById(R.id.backup_list);
        assertEquals(1, backups.getAdapter().getCount());
        assertEquals("2026-12-15 10-00", backups.getAdapter().getItem(0));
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
