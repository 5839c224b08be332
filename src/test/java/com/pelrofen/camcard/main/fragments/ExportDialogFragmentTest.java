/*
 * Drives the card holder's export through MainActivity. Each test inserts a card, finds the
 * PeopleFragment held by the CardHolderFragment, and calls onSelectionChanged with an export kind,
 * a target file path and the card ids. That call raises a confirm dialog, and pressing its
 * positive button starts the writing. The test then polls the file until it can read the result.
 * The first test checks the vCard text, and the second reads one cell of the written spreadsheet
 * with jxl.
 */
package com.pelrofen.camcard.main.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tsapp.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The card holder's export: the confirm dialog names the file, and continuing writes the cards as vCards. */
@RunWith(RobolectricTestRunner.class)
public class ExportDialogFragmentTest {

    @Test
    public void continuingTheExportWritesTheChosenCardsToTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The created SyncService's binder is registered with the shadow application. Any
        // bindService call for this intent during the test then connects to it.
        SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SyncService.class), new ComponentName(app, SyncService.class), sync.onBind(null));
        ContentValues card = new ContentValues();
        card.put("recognize_state", 4);
        // The card row's generated id links the name row and is the only selected id.
        long id = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card));
        ContentValues name = new ContentValues();
        name.put("content_mimetype", 1);
        name.put("data1", "Cleo Marsh");
        name.put("data2", "Cleo");
        name.put("data3", "Marsh");
        // The card id is appended to the URI rather than put in the values, which links the name
        // row to the card.
        app.getContentResolver().insert(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id), name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment list is searched for the first CardHolderFragment. get() fails the test if
        // MainActivity holds none.
        PeopleFragment people = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CardHolderFragment).map(f -> ((CardHolderFragment) f).getPeopleFragment())
                .findFirst().get();
        File file = new File(app.getFilesDir(), "cards.vcf");
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(id);
        // Kind 1 is paired with a .vcf path. The dialog is read only after the main looper has
        // been idled.
        people.onSelectionChanged(1, file.getPath(), ids);
        ShadowLooper.idleMainLooper();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        // The message text doubles as the assert message, so a failure shows what the dialog said.
        assertTrue(message, message.contains("cards.vcf"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls every 50 ms, up to 1000 rounds (about 50 seconds), until the file is non-empty.
        // The main looper is idled each round so work posted there can run.
        for (int i = 0; i < 1000 && file.length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        String vcf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The vCard N field lists the family name before the given name, so this pair shows that
        // data3 and data2 were written, not only the display name.
        assertTrue(vcf, vcf.contains("BEGIN:VCARD") && vcf.contains("Marsh;Cleo"));
    }

    /** The sheet's first note (column 39) is the newest note with text, here a visit made by phone. */
    @Test
    public void theExcelExportKeepsTheNewestVisitLogWithItsWay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues card = new ContentValues();
        card.put("recognize_state", 4);
        long id = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card));
        ContentValues note = new ContentValues();
        // Two notes go on the same card: a VisitLogs note at time 2000 and a Notes note at time
        // 1000.
        note.put("contact_id", id);
        note.put("note_type", "VisitLogs");
        note.put("data4", "1");
        note.put("time", 2000L);
        app.getContentResolver().insert(NotesContract.notesUri, note);
        // The same ContentValues is reused, so this second note keeps contact_id and data4 and
        // also gains type 1.
        note.put("note_type", "Notes");
        note.put("type", 1);
        note.put("time", 1000L);
        app.getContentResolver().insert(NotesContract.notesUri, note);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PeopleFragment people = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CardHolderFragment).map(f -> ((CardHolderFragment) f).getPeopleFragment())
                .findFirst().get();
        File file = new File(app.getFilesDir(), "cards.xls");
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(id);
        // Kind 0 is paired with a .xls path.
        people.onSelectionChanged(0, file.getPath(), ids);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String firstNote = null;
        for (int i = 0; i < 1000 && firstNote == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // Reading fails while the file is missing or only partly written. Any exception just
            // means trying again next round, up to about 50 seconds.
            try {
                // getCell takes the column first, so this reads column 39 of the second row, the
                // row of the only exported card.
                firstNote = jxl.Workbook.getWorkbook(file).getSheet(0).getCell(39, 1).getContents();
            } catch (Exception notWrittenYet) {
            }
        }
        // The cell must hold the visit-way label directly followed by the phone-call label. Both
        // are read from string resources, so the check follows the active locale.
        assertTrue(firstNote, firstNote.contains(app.getString(R.string.cc_cardbase_2_3_note_visit_way)
                + app.getString(R.string.cc_cardbase_2_3_note_visit_phonecall)));
    }
}
