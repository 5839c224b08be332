/*
 * Drives the card holder's screens under Robolectric and checks what each one shows or stores.
 * Each test builds an activity, taps its views or menu items, and reads the intent it starts to
 * build the next screen. Results go back through receiveResult, and the test checks either the
 * content provider rows or the views of the screen. The editor tests share typeInANewCard,
 * addField and saveAndReopen, and the group tests share newGroup, addToGroup and openGroup.
 * Between steps that start work, CardHolderJobsTest.settle is called before anything is read back,
 * and clearCards runs around every test.
 */
package com.pelrofen.camcard.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.SectionIndexer;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.ToDoActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.fragments.GroupSelectFragment;
import com.pelrofen.camcard.main.activitys.SelectGroupMembersActivity;
import com.pelrofen.camcard.search.AllSearchContentActivity;
import com.pelrofen.camcard.settings.OcrManagerActivity;
import com.pelrofen.camcard.main.fragments.GroupMemberFragment;
import com.pelrofen.camcard.note.list.NoteListFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.note.list.datamodal.NormalNoteItem;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.cardinfo.data.NotesContract;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Card holder screens reached from the card list: the editor for a new card, the to-do list, the index. */
@RunWith(RobolectricTestRunner.class)
public class CardHolderScreensTest {

    /**
     * Application context used for every content resolver query and insert and for the default
     * shared preferences. It is set fresh in setUp for each test.
     */
    private Context app;

    /**
     * clearCards runs here and again in tearDown, so the card store is cleared both before and
     * after every test.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CardHolderJobsTest.clearCards(app);
    }

    @After
    public void tearDown() {
        CardHolderJobsTest.clearCards(app);
    }

    /** Opens the editor as Add a card -> Type in does, allowed to save to the phone's contacts with no tip first. */
    private Activity typeInANewCard() throws Exception {
        // Marks external storage as mounted before the editor is built, so the editor's setup sees
        // mounted storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Grants the contacts permissions before the editor is created, so its setup and its save
        // run with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS");
        // Setting this preference before the editor opens lets one Save go straight through.
        // Without it, the first Save only shows the tip, as aCardTypedInByHandIsSavedWithItsName
        // shows by saving twice.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_EDIT_TIPS_SAVE_ACCOUNTS", true).commit();
        // The editor is not started directly. Tapping the type-in entry on the add-card screen
        // produces the intent, and the editor is then built from it so that it gets the same
        // extras a user's tap would give.
        Activity add = Robolectric.buildActivity(AddNewCardMethodActivity.class).setup().get();
        add.findViewById(R.id.ll_input_cards).performClick();
        // getNextStartedActivity pops the intent that the tap above started. The editor is built
        // with it and brought through setup.
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, shadowOf(add).getNextStartedActivity()).setup().get();
        CardHolderJobsTest.settle();
        ((EditText) editor.findViewById(R.id.box_first_name)).setText("Grace");
        return editor;
    }

    /**
     * Opens 'Add another field' and taps each dialog entry whose text equals field. No entry
     * matching means nothing is added, and two equal entries would both be tapped. The dialog used
     * is whatever ShadowDialog saw last, so it must be the one this click opened.
     */
    private static void addField(Activity editor, String field) {
        editor.findViewById(R.id.add_card_other_item).performClick();
        // getItemAtPosition returns the list entry itself, which is compared by equals with the
        // field's display text such as "Photo" or "Company code".
        ListView offered = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int at = 0; at < offered.getCount(); at++) {
            if (field.equals(offered.getItemAtPosition(at))) {
                offered.performItemClick(null, at, at);
            }
        }
    }

    /** Saves, then opens the saved card's editor as the card view's Edit does. */
    private Activity saveAndReopen(Activity editor) throws Exception {
        // Save is pressed once, so the caller must already have set KEY_EDIT_TIPS_SAVE_ACCOUNTS,
        // as typeInANewCard does. Otherwise this click would stop at the tip and the query below
        // would find no row.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        CardHolderJobsTest.settle();
        long card;
        // Finds the saved card through its data row with content_mimetype 1 and data2 equal to
        // 'Grace', the first name typed in typeInANewCard. Only the first match's contact_id is
        // used, and since the store is cleared per test there is one.
        try (Cursor c = app.getContentResolver().query(CardContract.DataUris.CONTENT_URI, new String[]{"contact_id"},
                "content_mimetype=1 AND data2='Grace'", null, null)) {
            assertTrue(c.moveToFirst());
            card = c.getLong(0);
        }
        // Builds the intent with the extras listed here, edit_contact_from and contact_id, and
        // opens a second editor instance on the stored card rather than reusing the first.
        Intent edit = new Intent(app, EditContactActivity2.class).putExtra("edit_contact_from", 6).putExtra("contact_id", card);
        Activity reopened = Robolectric.buildActivity(EditContactActivity2.class, edit).setup().get();
        CardHolderJobsTest.settle();
        return reopened;
    }

    /** Company codes typed in are saved and shown again; a code row removed before saving is not kept. */
    @Test
    public void companyCodesTypedInAreKeptWithTheCard() throws Exception {
        // The flow adds a company code field, types two codes, deletes one row before saving, adds
        // another row, saves, and checks both the stored rows and the rows shown after reopening.
        Activity editor = typeInANewCard();
        addField(editor, "Company code");
        // Tapping the field title adds another code row, giving the data rows at children 1 and 2
        // that are filled next.
        editor.findViewById(R.id.tw_company_code_field_title).performClick();
        ViewGroup codes = editor.findViewById(R.id.tw_company_code_field);
        ((EditText) codes.getChildAt(1).findViewById(R.id.data)).setText("12345675");
        ((EditText) codes.getChildAt(2).findViewById(R.id.data)).setText("999");
        // Deletes the row that holds "999" before any save, so that value must never reach the
        // provider.
        codes.getChildAt(2).findViewById(R.id.delete).performClick();
        // After the delete, the row at child 1 with "12345675" must still be visible. The delete
        // has to remove only its own row.
        assertTrue(codes.getChildAt(1).findViewById(R.id.data).isShown());
        // A second tap on the title adds a fresh row that again sits at child 2 and receives
        // "04595257".
        editor.findViewById(R.id.tw_company_code_field_title).performClick();
        ((EditText) codes.getChildAt(2).findViewById(R.id.data)).setText("04595257");
        Activity reopened = saveAndReopen(editor);
        List<String> stored = new ArrayList<>();
        // Reads the stored codes from the notes table, ordered by data5, so the list comes back
        // sorted as a string.
        try (Cursor c = app.getContentResolver().query(NotesContract.notesUri, new String[]{"data5"},
                "note_type='TwCompanyCode'", null, "data5")) {
            while (c.moveToNext()) {
                stored.add(c.getString(0));
            }
        }
        // Ordered by data5, "04595257" sorts before "12345675". Exactly these two rows are
        // expected, so "999" must be absent.
        assertEquals(Arrays.asList("04595257", "12345675"), stored);
        codes = reopened.findViewById(R.id.tw_company_code_field);
        List<String> shown = new ArrayList<>();
        // Collects the text of each visible data box in the reopened editor. Children with no data
        // box, such as a title, or with a hidden one are skipped.
        for (int i = 0; i < codes.getChildCount(); i++) {
            View box = codes.getChildAt(i).findViewById(R.id.data);
            if (box != null && box.isShown()) {
                shown.add(((EditText) box).getText().toString());
            }
        }
        // The shown rows are sorted so that they can be compared with the data5-ordered query
        // result whatever order the editor lays them out in.
        Collections.sort(shown);
        assertEquals(stored, shown);
    }

    /** Add another field -> Photo shows the photo row and its picture choice; the picked photo shows when the card is opened again. */
    @Test
    public void aPhotoAddedToACardTypedInByHandShowsWhenItIsOpenedAgain() throws Exception {
        Activity editor = typeInANewCard();
        // Choosing Photo should show the avatar row and open the picture choice dialog fragment,
        // looked up next by its tag.
        addField(editor, "Photo");
        CardHolderJobsTest.settle();
        assertTrue(editor.findViewById(R.id.ll_avatar_field).isShown());
        // The dialog fragment is found by the tag the editor uses for it. It stays open through
        // the pick and crop, and is dismissed only afterwards.
        androidx.fragment.app.DialogFragment choice = (androidx.fragment.app.DialogFragment) ((EditContactActivity2) editor)
                .getSupportFragmentManager().findFragmentByTag("EditContactActivity2_bigAvatarDialogFragment");
        // Taps the pick button inside the dialog. The editor then starts an activity for a
        // picture, and the test takes that intent as pick.
        choice.getDialog().findViewById(R.id.activity_bigavatar_pick).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        // Builds an 80x80 solid-colour bitmap and writes it as JPEG to the external cache. Its
        // file URI is the data returned from the pick.
        Bitmap picture = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFF0E6C8);
        File photo = new File(app.getExternalCacheDir(), "grace.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Replies to the pick intent with RESULT_OK and the photo's URI. The editor then goes on
        // to start a cropping activity.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = null;
        // The crop intent does not have to appear right away. This polls up to 20 times, calling
        // settle and checking for the next started activity each time, and stops at the first one
        // seen.
        for (int i = 0; i < 20 && crop == null; i++) {
            CardHolderJobsTest.settle();
            crop = shadowOf(editor).getNextStartedActivity();
        }
        // the cropper writes its picture where the app asked
        File cropped = new File(com.pelrofen.util.ImagePickCropUtil.tempPhotoPath);
        // The parent directory of tempPhotoPath is created first, because FileOutputStream fails
        // if the directory does not exist.
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries an empty intent, so the editor has only the file written above
        // at tempPhotoPath to read the picture from.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent());
        CardHolderJobsTest.settle();
        // The dialog fragment is dismissed before saving, and a further settle follows before Save
        // is pressed.
        choice.dismiss();
        CardHolderJobsTest.settle();
        // The test passes when the reopened editor shows the avatar row for the stored card.
        Activity reopened = saveAndReopen(editor);
        assertTrue(reopened.findViewById(R.id.ll_avatar_field).isShown());
    }

    @Test
    public void theOtherSideFromTheGalleryIsKeptWithTheCard() throws Exception {
        // No permissions or tip preference are set here, because this test checks only the
        // editor's view after loading a back image and never saves.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity add = Robolectric.buildActivity(AddNewCardMethodActivity.class).setup().get();
        add.findViewById(R.id.ll_input_cards).performClick();
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, shadowOf(add).getNextStartedActivity()).setup().get();
        CardHolderJobsTest.settle();
        // The back image button opens a choice dialog. Position 1 in its list is the gallery
        // entry.
        editor.findViewById(R.id.btn_load_back_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Choose from the gallery
        // CardImages.write puts an image file into the app cache, and its URI is handed back as
        // the gallery's answer.
        File back = com.pelrofen.camcard.CardImages.write(new File(app.getCacheDir(), "back.jpg"), com.pelrofen.camcard.CardImages.ADA);
        // getNextStartedActivityForResult pops the gallery request the editor made. Replying to
        // that intent with RESULT_OK delivers the image.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(back)));
        // After the gallery answer, the editor starts the image processing screen for a result.
        // That request is kept so its reply can be matched later.
        ShadowActivity.IntentForResult process = shadowOf(editor).getNextStartedActivityForResult();
        Activity processing = Robolectric.buildActivity(com.pelrofen.camcard.ImageProcessFragment.Activity.class, process.intent).setup().get();
        View save = processing.findViewById(R.id.deal_image_saveButton);
        // The save button is only usable once it is shown and laid out with a non-zero height.
        // This polls up to 100 times, calling settle each time.
        for (int i = 0; i < 100 && !(save.isShown() && save.getHeight() > 0); i++) {
            CardHolderJobsTest.settle();
        }
        save.performClick();
        // The processing screen's own result intent is passed back to the editor with RESULT_OK,
        // standing in for the framework's result delivery.
        shadowOf(editor).receiveResult(process.intent, Activity.RESULT_OK, shadowOf(processing).getResultIntent());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.image_back_side).getVisibility());
    }

    @Test
    public void aCardTypedInByHandIsSavedWithItsName() throws Exception {
        // Unlike typeInANewCard, this path leaves KEY_EDIT_TIPS_SAVE_ACCOUNTS unset, which is why
        // Save is pressed twice further down.
        Activity add = Robolectric.buildActivity(AddNewCardMethodActivity.class).setup().get();
        add.findViewById(R.id.ll_input_cards).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS");
        // The permissions are granted after the add screen's tap but before the editor is built,
        // so the editor's setup sees them.
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, intent).setup().get();
        CardHolderJobsTest.settle();
        ((EditText) editor.findViewById(R.id.box_first_name)).setText("Grace");
        ((EditText) editor.findViewById(R.id.box_last_name)).setText("Hopper");
        // The phone field starts with a data row at child 0, which receives the number without
        // first adding a row.
        ViewGroup phones = editor.findViewById(R.id.phone_field);
        ((EditText) phones.getChildAt(0).findViewById(R.id.data)).setText("+1 202 555 0100");
        // a web site (its kind reads Work), a WeChat account and a date, each added through 'Add another field'
        for (String field : new String[] {"Website", "Social network", "Anniversary"}) {
            // This repeats addField's steps for each of the three fields. Each click opens a new
            // dialog, read back through getLatestDialog.
            editor.findViewById(R.id.add_card_other_item).performClick();
            ListView offered = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int at = 0; at < offered.getCount(); at++) {
                if (field.equals(offered.getItemAtPosition(at))) {
                    offered.performItemClick(null, at, at);
                }
            }
        }
        // Each added field's first row is at child 0. The web row's kind spinner must already read
        // "Work" without any selection being made.
        View web = ((ViewGroup) editor.findViewById(R.id.web_field)).getChildAt(0);
        ((EditText) web.findViewById(R.id.data)).setText("https://navy.example");
        assertEquals("Work", ((android.widget.Spinner) web.findViewById(R.id.label)).getSelectedItem());
        View sns = ((ViewGroup) editor.findViewById(R.id.sns_field)).getChildAt(0);
        ((EditText) sns.findViewById(R.id.data)).setText("ghopper");
        // Picks the spinner item whose text equals "WeChat". setSelection is called for each
        // match, so the last match wins.
        android.widget.Spinner snsKind = sns.findViewById(R.id.label);
        for (int i = 0; i < snsKind.getCount(); i++) {
            if ("WeChat".equals(snsKind.getItemAtPosition(i))) {
                snsKind.setSelection(i);
            }
        }
        // the first date is the birthday, the next one added is an anniversary
        editor.findViewById(R.id.eventday_field_title).performClick();
        // Adding Anniversary gave the first date row, and the title tap added a second one, at
        // child 1. The test expects that second row's kind to read "Anniversary".
        ViewGroup dates = editor.findViewById(R.id.eventday_field);
        assertEquals("Anniversary", ((android.widget.Spinner) dates.getChildAt(1).findViewById(R.id.label)).getSelectedItem());
        CardHolderJobsTest.settle();
        // the first save shows the tip on saving to the phone's contacts, the second saves
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        CardHolderJobsTest.settle();
        // The second Save is the one that writes the card. The first only showed the tip, because
        // KEY_EDIT_TIPS_SAVE_ACCOUNTS was not set.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        CardHolderJobsTest.settle();
        // data1 of the mimetype 1 row holds the full name, joined from the first name and the last
        // name as "Grace Hopper".
        try (Cursor c = app.getContentResolver().query(CardContract.DataUris.CONTENT_URI, new String[]{"data1"},
                "content_mimetype=1", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Grace Hopper", c.getString(0));
        }
        // the account is kept as WeChat (23), the kind that vCards and the card view read
        try (Cursor c = app.getContentResolver().query(CardContract.DataUris.CONTENT_URI, new String[]{"data2"},
                "content_mimetype=10 AND data1='ghopper'", null, null)) {
            // The row is found by the account text "ghopper" under content_mimetype 10, and its
            // data2 must be 23.
            assertTrue(c.moveToFirst());
            assertEquals(23, c.getInt(0));
        }
    }

    /** With 'Ask for a group after saving' ticked in the settings, Save on a card typed in by hand asks for a group and puts the card in the one picked. */
    @Test
    public void aCardTypedInByHandGoesIntoTheGroupPickedAfterSaving() throws Exception {
        // The group is inserted before the editor opens, so the picker can list it. Its id comes
        // from the inserted row's URI.
        ContentValues group = new ContentValues();
        group.put("group_name", "Engines");
        long groupId = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, group));
        // The setting is switched through the real settings screen rather than by writing a
        // preference, so the screen's own click handling does the change.
        OcrManagerActivity settings = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the Preference object found by key. Only that row
            // is clicked, which switches the setting on from its default.
            if (rows.getAdapter().getItem(i) == settings.findPreference("KEY_SHOW_SELECT_GROUP_TIPS")) {
                shadowOf(rows).performItemClick(i);
            }
        }
        Activity add = Robolectric.buildActivity(AddNewCardMethodActivity.class).setup().get();
        add.findViewById(R.id.ll_input_cards).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS");
        // Skips the save tip so that the single Save below both saves and then asks for a group.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_EDIT_TIPS_SAVE_ACCOUNTS", true).commit();
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, shadowOf(add).getNextStartedActivity()).setup().get();
        CardHolderJobsTest.settle();
        ((EditText) editor.findViewById(R.id.box_first_name)).setText("Grace");
        // With the setting on, Save starts the group picker for a result instead of finishing. The
        // picker's class name is checked next.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        CardHolderJobsTest.settle();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(GroupSelectFragment.Activity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is built from the editor's own request intent, so it runs with the extras the
        // editor sent.
        Activity select = Robolectric.buildActivity(GroupSelectFragment.Activity.class, pick.intent).setup().get();
        CardHolderJobsTest.settle();
        ListView groups = select.findViewById(R.id.lv_card_group_select);
        // the add-group header, Ungrouped, Engines
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, groups.getAdapter().getItemId(2));
        shadowOf(select).clickMenuItem(2);
        // The picker's actual result code and intent are passed back to the editor's pending
        // request. The editor then writes the membership.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        CardHolderJobsTest.settle();
        // Two cursors are opened together: the relationship rows of the group and the saved card's
        // name row. Only the first row of each is compared.
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                new String[]{"contact_id"}, "group_id=" + groupId, null, null);
             Cursor name = app.getContentResolver().query(CardContract.DataUris.CONTENT_URI, new String[]{"contact_id"},
                "content_mimetype=1 AND data2='Grace'", null, null)) {
            // Both cursors must have a row, and the group member's contact_id must equal the saved
            // card's id.
            assertTrue(c.moveToFirst() && name.moveToFirst());
            assertEquals(name.getLong(0), c.getLong(0));
        }
    }

    @Test
    public void theToDoListFromTheCardMenuShowsAComingToDo() throws Exception {
        // insertCard returns the new card's contact id, which ties the note below to this card.
        long card = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        NormalNoteItem item = new NormalNoteItem();
        item.setContent("Send the notes on the engine");
        item.setCreateTime(System.currentTimeMillis());
        // The alarm is 25 h ahead, 25 × 3600 × 1000 = 90,000,000 ms. It is computed in long
        // arithmetic because of the L suffix.
        item.setAlarmTime(System.currentTimeMillis() + 25 * 3600 * 1000L);
        item.setContactId(card);
        // The note is saved before the card view opens, so the to-do screen finds it on its first
        // load.
        NoteUtil.saveNote(app, false, item);
        Intent open = new Intent(app, CardViewFragment.Activity.class).putExtra("contact_id", card);
        Activity cardView = Robolectric.buildActivity(CardViewFragment.Activity.class, open).setup().get();
        CardHolderJobsTest.settle();
        shadowOf(cardView).clickMenuItem(R.id.menu_card_view_todo);
        Intent intent = shadowOf(cardView).getNextStartedActivity();
        Activity todo = Robolectric.buildActivity(ToDoActivity.class, intent).setup().get();
        CardHolderJobsTest.settle();
        ListView list = todo.findViewById(R.id.lv_to_do);
        // Row 0 is built straight from the adapter with no parent reuse. It must be the note saved
        // above.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Send the notes on the engine", ((TextView) row.findViewById(R.id.tv_todo_content)).getText().toString());
        // the time left reads right for one day
        assertEquals("Due in 1 d", ((TextView) row.findViewById(R.id.tv_remain_time)).getText().toString());
    }

    @Test
    public void theCardListIndexShowsTheLettersOfTheNamesSortedByName() throws Exception {
        // Two cards are inserted, Ada and Charles, whose first letters are A and C.
        CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        CardHolderJobsTest.insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        // startMain is a shared helper from CardHolderJobsTest, and the main screen it returns is
        // used as-is.
        MainActivity main = CardHolderJobsTest.startMain(app);
        shadowOf(main).clickMenuItem(R.id.people_menu_more);
        // Taps the sort-by-name entry in the dialog that the more menu opened, then waits with
        // settle for the list to reload.
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_name_ll).performClick();
        CardHolderJobsTest.settle();
        ListView list = main.findViewById(R.id.lv_people);
        // The list adapter is a HeaderViewListAdapter. The section index is read from the adapter
        // it wraps.
        SectionIndexer index = (SectionIndexer) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Object> letters = Arrays.asList(index.getSections());
        // With Ada at row 0 and Charles at row 1 of the wrapped adapter, section C must map to
        // position 1.
        assertTrue(letters.toString(), letters.contains("A") && letters.contains("C"));
        // the list's rows: Ada first, then Charles
        assertEquals(1, index.getPositionForSection(letters.indexOf("C")));
    }

    @Test
    public void theSearchResultIndexShowsTheLettersOfTheCardsFound() throws Exception {
        CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        CardHolderJobsTest.insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        // CONTENT_TYPE, SORT_TYPE and CREATE_LOADMORE are passed as they stand here, and the test
        // relies only on the result list they produce.
        Intent intent = new Intent(app, AllSearchContentActivity.class).putExtra("CONTENT_TYPE", 1)
                .putExtra("SORT_TYPE", 0).putExtra("CREATE_LOADMORE", false);
        AllSearchContentActivity search = Robolectric.buildActivity(AllSearchContentActivity.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.title)).setText("Engines");
        // "Engines" appears in both cards' company names, so the search is expected to find both
        // cards.
        CardHolderJobsTest.settle();
        // Here the list's adapter is itself the SectionIndexer, with no header wrapper, unlike the
        // main card list.
        SectionIndexer index = (SectionIndexer) ((ListView) search.findViewById(R.id.lv_people)).getAdapter();
        List<Object> letters = Arrays.asList(index.getSections());
        assertTrue(letters.toString(), letters.contains("A") && letters.contains("C"));
        // With the two results in name order, Ada at row 0 and Charles at row 1, section C maps to
        // position 1.
        assertEquals(1, index.getPositionForSection(letters.indexOf("C")));
    }

    @Test
    public void introducedCardsAreSharedWithTheirMailsAndDetails() throws Exception {
        // A mail data row with content_mimetype 5 is added for the card, and the test expects it
        // to become the share's recipient.
        long ada = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        ContentValues mail = new ContentValues();
        mail.put("contact_id", ada);
        mail.put("content_mimetype", 5);
        mail.put("data1", "ada@example.com");
        app.getContentResolver().insert(CardContract.DataUris.CONTENT_URI, mail);
        // The screen's extra is an integer list, so the long contact id is narrowed with an int
        // cast.
        ArrayList<Integer> ids = new ArrayList<>(Collections.singletonList((int) ada));
        Intent intent = new Intent(app, IntroCardsActivity.class).putIntegerArrayListExtra("IntroCardsActivity.select_card_ids", ids);
        IntroCardsActivity intro = Robolectric.buildActivity(IntroCardsActivity.class, intent).setup().get();
        // Tapping share starts the ACTION_SEND intent once packing finishes. The test polls up to
        // 50 times with settle for it to appear.
        intro.findViewById(R.id.btn_share).performClick();
        Intent share = null;
        for (int i = 0; i < 50 && share == null; i++) {
            CardHolderJobsTest.settle();
            share = shadowOf(intro).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The card's stored mail must be the first recipient, at index 0 of EXTRA_EMAIL.
        assertEquals("ada@example.com", share.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // EXTRA_STREAM must point to a file that exists and is not empty, which shows the cards
        // were packed.
        Uri packed = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(packed.getPath()).length() > 0);
        // The message body must hold the name, two labelled lines that end in newlines, and the
        // phone number. The text is passed as the assertion message to show it on failure.
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Ada Lovelace") && text.contains(": Analyst\n")
                && text.contains(": Analytical Engines\n") && text.contains("+44 20 7946 0000"));
    }

    /** On a small screen the card's page shows a long name whole in its header. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aLongNameShowsWholeOnTheCardsPage() throws Exception {
        // The qualifier w320dp-h470dp sets a small screen, and NATIVE graphics mode measures text
        // with real layout, so line breaks and ellipses are computed.
        long card = CardHolderJobsTest.insertCard(app, "Alexander Maximilian", "Fitzgerald", "+44 20 7946 0000", "Analytical Engines");
        Intent open = new Intent(app, CardViewFragment.Activity.class).putExtra("contact_id", card);
        Activity cardView = Robolectric.buildActivity(CardViewFragment.Activity.class, open).setup().get();
        CardHolderJobsTest.settle();
        TextView name = cardView.findViewById(R.id.tv_card_view_name);
        // The view must carry the full joined name, first name and last name.
        assertEquals("Alexander Maximilian Fitzgerald", name.getText().toString());
        // Every laid-out line must have an ellipsis count of 0, so no part of the name is cut off.
        for (int line = 0; line < name.getLineCount(); line++) {
            assertEquals("line " + line, 0, name.getLayout().getEllipsisCount(line));
        }
    }

    @Test
    public void aSavedElectronicCardOpensWithoutTheEditAction() throws Exception {
        // The card becomes an electronic card by updating its cards row with cardtype 1 and an
        // ecardid.
        long card = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        ContentValues ecard = new ContentValues();
        // The update's where clause is "_id=" + card, so it touches only this card's row.
        ecard.put("cardtype", 1);
        ecard.put("ecardid", "user-ada");
        app.getContentResolver().update(CardContract.CardsColumns.CONTENT_URI, ecard, "_id=" + card, null);
        // the card's picture, a wide one as a scan gives
        File picture640 = new File(app.getFilesDir(), "ada.jpg");
        // A 640x360 JPEG is written to the files directory and used as the card picture.
        try (FileOutputStream out = new FileOutputStream(picture640)) {
            Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picture path is stored in data1 of a data row of type 12 for the card.
        CardHolderJobsTest.insertData(app, card, 12, "data1", picture640.getPath());
        Intent open = new Intent(app, CardViewFragment.Activity.class).putExtra("contact_id", card);
        Activity cardView = Robolectric.buildActivity(CardViewFragment.Activity.class, open).setup().get();
        CardHolderJobsTest.settle();
        assertEquals("Ada Lovelace", ((TextView) cardView.findViewById(R.id.tv_card_view_name)).getText().toString());
        // For this electronic card, the edit action must be GONE.
        assertEquals(View.GONE, cardView.findViewById(R.id.cv_action_edit).getVisibility());
        // the header's name and the card picture's panel stand under the toolbar, not behind it
        int[] name = new int[2], picture = new int[2], toolbar = new int[2];
        // Window positions are read into 2-element arrays, where index 1 is y. The next two checks
        // compare tops against the toolbar's bottom edge, its y plus its height.
        cardView.findViewById(R.id.tv_card_view_name).getLocationInWindow(name);
        cardView.findViewById(R.id.cv_card_image_panel).getLocationInWindow(picture);
        cardView.findViewById(R.id.toolbar).getLocationInWindow(toolbar);
        assertTrue(name[1] >= toolbar[1] + cardView.findViewById(R.id.toolbar).getHeight());
        assertTrue(picture[1] >= toolbar[1] + cardView.findViewById(R.id.toolbar).getHeight());
        // pulled into view, the picture starts right under the toolbar, with no strip above it
        cardView.findViewById(R.id.scrollview_container).scrollTo(0, 0);
        // After scrolling to the top, the picture panel's top plus its top padding must equal the
        // toolbar's bottom exactly, leaving no gap.
        assertEquals(toolbar[1] + cardView.findViewById(R.id.toolbar).getHeight(),
                picture[1] + cardView.findViewById(R.id.cv_card_image_panel).getPaddingTop());
        // and it stays in view once the screen has laid itself out again (the title changed)
        CardHolderJobsTest.settle();
        // A further settle must leave the scroll position at 0.
        assertEquals(0, cardView.findViewById(R.id.scrollview_container).getScrollY());
    }

    /** The scanned card of a friend met through an exchange shows the friend's e-card with it (the phones of both). */
    @Test
    public void anExchangedFriendsScannedCardShowsTheirECard() throws Exception {
        // Two cards for the same person with different phone numbers. The second is then turned
        // into the friend's e-card.
        long card = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        long eCard = CardHolderJobsTest.insertCard(app, "Ada", "King", "+44 20 7946 1111", "Analytical Engines");
        // makeFriendsECard is a CardHolderJobsTest helper. It is called with the e-card's id,
        // "sync_cid" and "cid-Lovelace", and the test depends only on its effect here.
        CardHolderJobsTest.makeFriendsECard(app, eCard, "sync_cid", "cid-Lovelace");
        // The try/finally makes the Friend cleanup run even when an assertion fails.
        try {
            Intent open = new Intent(app, CardViewFragment.Activity.class).putExtra("contact_id", card);
            Activity cardView = Robolectric.buildActivity(CardViewFragment.Activity.class, open).setup().get();
            CardHolderJobsTest.settle();
            ViewGroup phones = cardView.findViewById(R.id.field_phone);
            List<String> numbers = new ArrayList<>();
            for (int i = 0; i < phones.getChildCount(); i++) {
                numbers.add(((TextView) phones.getChildAt(i).findViewById(R.id.tv_detail)).getText().toString());
            }
            // The scanned card's view must list both numbers, its own and the e-card's. The
            // collected list is the failure message.
            assertTrue(numbers.toString(), numbers.contains("+44 20 7946 1111") && numbers.contains("+44 20 7946 0000"));
        } finally {
            // Deletes the Friend rows whose user_id is '3001'.
            app.getContentResolver().delete(CardContract.Friend.CONTENT_URI, "user_id='3001'", null);
        }
    }

    @Test
    public void theNoteListShowsANoteSavedWhileItIsOpen() throws Exception {
        long card = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        // The note list is opened for the card before any note exists. The item count is taken as
        // a baseline, whatever empty-state rows the adapter may hold.
        Intent intent = new Intent(app, NoteListFragment.Activity.class).putExtra("CONTACT_ID", card);
        Activity notes = Robolectric.buildActivity(NoteListFragment.Activity.class, intent).setup().get();
        CardHolderJobsTest.settle();
        RecyclerView list = notes.findViewById(R.id.recyclerlist);
        int shown = list.getAdapter().getItemCount();
        NormalNoteItem item = new NormalNoteItem();
        item.setContent("Met at the Royal Society");
        item.setCreateTime(System.currentTimeMillis());
        item.setContactId(card);
        // The note is saved while the list is already open. After settle, the same adapter must
        // hold exactly one more item.
        NoteUtil.saveNote(app, false, item);
        CardHolderJobsTest.settle();
        assertEquals(shown + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aGroupsCardListShowsACardAddedWhileItIsOpen() throws Exception {
        long ada = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        long charles = CardHolderJobsTest.insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        // Only Ada is in the group at first, so the baseline count covers her row.
        long groupId = newGroup(ada);
        Activity members = openGroup(groupId);
        ListView list = members.findViewById(R.id.lv_people);
        // The count is read from the list's current adapter, which may include header rows. Only
        // the change from this baseline is checked.
        int shown = list.getAdapter().getCount();
        addToGroup(charles, groupId);
        // the provider tells of card changes at most every 3 s, and the list reloads at most every 1.5 s
        for (int i = 0; i < 5 && list.getAdapter().getCount() == shown; i++) {
            CardHolderJobsTest.settle();
        }
        // Up to 5 settle rounds are allowed before the count is checked, and it must have grown by
        // exactly one for Charles.
        assertEquals(shown + 1, list.getAdapter().getCount());
    }

    /** A tap on a card in a group's card list opens the card. */
    @Test
    public void aTapOnACardInAGroupsCardListOpensIt() throws Exception {
        Activity members = openGroup(newGroup(CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines")));
        ListView list = members.findViewById(R.id.lv_people);
        // The first card row comes after any headers, so its position equals the header count.
        int row = list.getHeaderViewsCount();
        // performItemClick uses the row's child view at that position and its item id, like a user
        // tap. The card view is then built from the intent it starts.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Activity card = Robolectric.buildActivity(CardViewFragment.Activity.class, shadowOf(members).getNextStartedActivity()).setup().get();
        CardHolderJobsTest.settle();
        assertEquals("Ada Lovelace", ((TextView) card.findViewById(R.id.tv_card_view_name)).getText().toString());
    }

    /** A group's search (the toolbar's search key) opens and finds a card of the group by its name. */
    @Test
    public void aGroupsSearchFindsACardOfTheGroup() throws Exception {
        // The group holds two cards, Ada and Charles, so a search for "Ada" should narrow the list
        // to one.
        long groupId = newGroup(CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines"));
        addToGroup(CardHolderJobsTest.insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines"), groupId);
        Activity members = openGroup(groupId);
        // The search box is the action view of the toolbar's search menu item.
        SearchView search = (SearchView) ((Toolbar) members.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_item_search_cards).getActionView();
        // Tapping the search button expands the view, and setQuery with submit false then types
        // the text without submitting it.
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        search.setQuery("Ada", false);
        CardHolderJobsTest.settle();
        ListView list = members.findViewById(R.id.lv_people);
        // Headers and footers are subtracted so that only result rows are counted. One row is
        // expected.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** An empty group's 'Add cards to this group' opens the card picker for the group, as its menu's item does. */
    @Test
    public void anEmptyGroupsAddCardsOpensTheCardPicker() throws Exception {
        ContentValues group = new ContentValues();
        group.put("group_name", "Engines");
        // The group is created with no members, so the group screen shows its empty state.
        long groupId = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, group));
        Activity members = openGroup(groupId);
        assertEquals(View.VISIBLE, members.findViewById(R.id.empty_add_member).getVisibility());
        // Tapping the empty state's add link must start the card picker.
        members.findViewById(R.id.tv_add_member).performClick();
        Intent picker = shadowOf(members).getNextStartedActivity();
        assertEquals(SelectGroupMembersActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must receive the group's id. The default of -1 makes a missing extra fail the
        // assertion.
        assertEquals(groupId, picker.getLongExtra("SelectGroupMembers.cateId", -1));
    }

    /** Manage cards in a group's card list: the title counts the ticked cards, which leave the group through the bottom panel's More. */
    @Test
    public void aCardIsRemovedFromItsGroupInManageCards() throws Exception {
        long ada = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        // The group holds three cards, Ada, Charles and Mary, before manage mode starts.
        long groupId = newGroup(ada);
        addToGroup(CardHolderJobsTest.insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines"), groupId);
        addToGroup(CardHolderJobsTest.insertCard(app, "Mary", "Somerville", "+44 20 7946 0002", "Connexion Sciences"), groupId);
        Activity members = openGroup(groupId);
        // In manage mode, tapping rows ticks them rather than opening the card.
        shadowOf(members).clickMenuItem(R.id.menu_item_manage_cards);
        ListView list = members.findViewById(R.id.lv_people);
        // Rows 0 and 1 are ticked, two of the three cards.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        TextView title = members.findViewById(androidx.appcompat.R.id.action_bar_title);
        // Two ticked rows give the title "2 selected".
        assertEquals("2 selected", title.getText().toString());
        // clickText is a CardHolderJobsTest helper, used here with the bottom panel and the text
        // "More". A dialog then opens.
        CardHolderJobsTest.clickText(members.findViewById(R.id.bottom_actionmode_panel), "More");
        CardHolderJobsTest.settle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry at index 3 of the More dialog must read "Remove from group", and it is tapped
        // at that same index.
        assertEquals("Remove from group", menu.getListView().getAdapter().getItem(3));
        menu.getListView().performItemClick(null, 3, 3);
        CardHolderJobsTest.settle();
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                new String[]{"contact_id"}, "group_id=" + groupId, null, null)) {
            // 3 members minus the 2 removed leaves 1 relationship row for the group.
            assertEquals(1, c.getCount());
        }
    }

    /** A new group, Engines, that holds the card. */
    private long newGroup(long card) {
        // The group is always named "Engines". The id parsed from the insert URI is used both to
        // add the card and as the return value.
        ContentValues group = new ContentValues();
        group.put("group_name", "Engines");
        long groupId = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, group));
        addToGroup(card, groupId);
        return groupId;
    }

    /** The group's card list, as the groups list opens it. */
    private Activity openGroup(long groupId) throws InterruptedException {
        // The group screen's intent carries the group's id and the fixed name "Engines", which
        // matches the name newGroup uses.
        Intent intent = new Intent(app, GroupMemberFragment.GroupMemberActivity.class).putExtra("extra_group_id", groupId)
                .putExtra("extra_group_name", "Engines");
        Activity members = Robolectric.buildActivity(GroupMemberFragment.GroupMemberActivity.class, intent).setup().get();
        CardHolderJobsTest.settle();
        return members;
    }

    /**
     * Inserts one relationship row that links the card to the group. The same pair inserted twice
     * would produce two inserts.
     */
    private void addToGroup(long card, long groupId) {
        ContentValues member = new ContentValues();
        member.put("contact_id", card);
        member.put("group_id", groupId);
        app.getContentResolver().insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, member);
    }
}
