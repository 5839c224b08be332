/*
 * Robolectric tests that drive the card holder's screens: the card lists, a card's view and
 * editor, the group screens, search, export and capture. Each test seeds cards through the app's
 * content provider with insertCard and insertData, then builds the activities and acts on their
 * views, intents and dialogs. It checks the outcome in the shown views, the started intents or the
 * provider's rows. The database, the static clock and the phone contacts' written list outlive a
 * single test, so setUp and tearDown empty the card tables around each one. Screens load their
 * data when they are set up, so every row a test needs is inserted before its activity is built,
 * and settle or a polling loop runs before each assertion on work done off the main thread.
 */
package com.pelrofen.camcard.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.advancedaccount.VipFunctionDialog;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.main.activitys.ChooseSearchGroupActivity;
import com.pelrofen.camcard.main.activitys.ContactsGroupActivity;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.fragments.GroupSelectFragment;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.search.AllSearchContentActivity;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tsapp.sync.SyncService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The card holder's jobs through its screens: the card list, a card's details, deleting a card. */
@RunWith(RobolectricTestRunner.class)
public class CardHolderJobsTest {

    /** Each new card is a second newer than the one before. */
    private static long clock = System.currentTimeMillis();
    /**
     * Application context from Robolectric; every provider query, insert, update and delete in
     * these tests goes through its content resolver.
     */
    private Context app;
    /**
     * Row id of the card setUp inserts; tests compare intent extras, list item ids and
     * relationship rows against it.
     */
    private long cardId;

    /**
     * Runs before each test: the tables are emptied first so rows left by an earlier test cannot
     * change counts, then exactly one card is seeded.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing has to come first; in the other order the card just inserted would be deleted
        // with the rest.
        clearCards(app);
        // Its search column becomes the given name, family name, phone and company joined by
        // spaces, so the company search further down can match the word Analytical.
        cardId = insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
    }

    /**
     * Runs after each test, even a failed one, so nothing that runs afterwards starts with this
     * test's cards, groups or notes.
     */
    @After
    public void tearDown() {
        CardHolderJobsTest.clearCards(app);
    }

    /** The card database outlives a test (the app keeps one helper), so each test starts and ends empty. */
    public static void clearCards(Context context) {
        // Writes go straight to SQLite through the helper rather than through the content
        // provider.
        SQLiteDatabase db = ContactsDatabaseHelper.getInstance(context).getWritableDatabase();
        // A null where clause deletes every row of each table. A table missing from this list
        // would carry rows into the next test, for example raising the sidebar group count that
        // one test expects to be 3.
        for (String table : new String[]{"contacts", "contacts_data", "relationship", "groups", "notes"}) {
            db.delete(table, null, null);
        }
    }

    /** A card as the importers write it: the card row, then its name, phone and company rows. */
    public static long insertCard(Context context, String given, String family, String phone, String company) {
        // Card-row columns only; the name, phone and company go in separate data rows below, each
        // with this card's id.
        ContentValues v = new ContentValues();
        // The compound assignment stores the new value and returns it, so both date columns get
        // the same time. With clock at T, the first card gets T+1000 and the next T+2000, so a
        // card a test adds is newer than setUp's card and the list test expects it on top.
        long created = clock += 1000;
        // Upper-cased full name used as the name sort key: given "Zed", family "Lee" gives "ZED
        // LEE"; with both names empty the key is a single space.
        v.put("sort_name_pinyin", (given + " " + family).toUpperCase());
        v.put("created_date", created);
        v.put("sort_time", created);
        // Built from the family name alone; the editor test for a friend's card inserts a friend
        // row with the same "cid-" value to link it to setUp's card.
        v.put("sync_cid", "cid-" + family);
        // The search filter test matches the word Difference inside this joined text.
        v.put("search", given + " " + family + " " + phone + " " + company);
        // The provider returns the new row's URI and its last path segment is the id; a null URI
        // would throw here, failing the test before any screen opens.
        long id = Long.parseLong(context.getContentResolver()
                .insert(CardContract.CardsColumns.CONTENT_URI, v).getLastPathSegment());
        // Mimetype 1 row: full name in data1, given name in data2, family name in data3.
        insertData(context, id, 1, "data1", given + " " + family, "data2", given, "data3", family);
        // Mimetype 2 row: the number in data1, with data2 set to "2".
        insertData(context, id, 2, "data1", phone, "data2", "2");
        // Mimetype 4 row: company in data6 and title in data4; the editor test later reads data6
        // of this mimetype back after changing the company.
        insertData(context, id, 4, "data6", company, "data4", "Analyst");
        return id;
    }

    /**
     * Adds one data row of the given mimetype to card id. The varargs alternate column and value:
     * ("data1", "x", "data2", "2") makes two puts. An odd count throws
     * ArrayIndexOutOfBoundsException at the last column's missing value.
     */
    public static void insertData(Context context, long id, int type, String... pairs) {
        ContentValues v = new ContentValues();
        v.put("contact_id", id);
        // Stored as an int; tests pass 1, 2 and 4 as insertCard does, and other numbers for the
        // further rows they add.
        v.put("content_mimetype", type);
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        // Inserted through the provider's data URI, the same way the card rows go in.
        context.getContentResolver().insert(CardContract.DataUris.CONTENT_URI, v);
    }

    /** Makes the card the e-card of friend 3001, met through an exchange; the friend row holds the given column too. */
    static void makeFriendsECard(Context context, long eCard, String column, String value) {
        // First the card row: cardtype and ecardid are set and sync_cid is cleared, only on the
        // row whose _id is eCard.
        ContentValues values = new ContentValues();
        values.put("cardtype", 1);
        values.put("ecardid", "3001");
        values.putNull("sync_cid");
        context.getContentResolver().update(CardContract.CardsColumns.CONTENT_URI, values, "_id=" + eCard, null);
        // A fresh ContentValues, so none of the card columns above are written into the friend
        // row.
        values = new ContentValues();
        values.put("type", 0);
        values.put("user_id", "3001");
        // The delete test passes data1 with "77" here and then expects "77" as the id of the
        // relation-ending request.
        values.put(column, value);
        context.getContentResolver().insert(CardContract.Friend.CONTENT_URI, values);
    }

    /** Runs the main looper while the screens' loaders and tasks finish on their threads. */
    public static void settle() throws InterruptedException {
        // Ten rounds: each idles the main looper by 300 ms of looper time, then sleeps 30 ms of
        // real time so worker threads can post their results. One call advances the looper 3 s and
        // takes about 300 ms; tests that wait longer call it in a loop.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** The main screen on its card holder tab (the sync service is not bound in the host). */
    public static MainActivity startMain(Context app) throws InterruptedException {
        // Written with commit, which is synchronous, so the value is stored before the activity is
        // built on the next lines.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("HAS_GET_OLD_UM03_MESSAGE", true).commit();
        // With the component declared unbindable, a bindService to SyncService fails in
        // Robolectric instead of starting the service.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareComponentUnbindable(new ComponentName(app, SyncService.class));
        // setup() takes the activity through create, start, post-create, resume and visible before
        // settle runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Opens setUp's card from the main screen's list: row 1 is the card, since row 0 of lv_people
     * is a header. It checks that the started intent targets the card view with the card's id,
     * then builds that activity from the same intent.
     */
    private Activity openCard() throws Exception {
        MainActivity main = startMain(app);
        ListView list = main.findViewById(R.id.lv_people);
        // getView builds a fresh row to pass as the clicked view; the position and item id are
        // what the list's click listener receives.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CardViewFragment.Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(cardId, intent.getLongExtra("contact_id", -1));
        Activity card = Robolectric.buildActivity(CardViewFragment.Activity.class, intent).setup().get();
        settle();
        return card;
    }

    /**
     * Two cards: the one inserted here is newer than setUp's, so it is expected in row 1, right
     * after the header.
     */
    @Test
    public void cardListShowsTheCardsOfTheProvider() throws Exception {
        insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        MainActivity main = startMain(app);
        ListView list = main.findViewById(R.id.lv_people);
        // a header row, the two cards (newest first), a footer row
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // The row's text is read only after settle, so work the adapter posts while binding has
        // run.
        settle();
        assertEquals("Charles Babbage", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        row = list.getAdapter().getView(2, null, list);
        settle();
        assertEquals("Ada Lovelace", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
    }

    /** Add a card -> Capture opens the capture screen by its action, by which other apps reach it too (NEW_CONTACT). */
    @Test
    public void addACardByCaptureOpensTheCaptureScreen() {
        // The sidebar list's add button shows a chooser dialog; item 0 is the capture choice this
        // test follows.
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        list.findViewById(R.id.btn_add_card).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent capture = shadowOf(list).getNextStartedActivity();
        PackageManager pm = app.getPackageManager();
        // Resolving through the package manager with MATCH_DEFAULT_ONLY checks that the manifest
        // maps the started intent to the capture activity, and not only that some intent was
        // started.
        assertEquals(BcrCaptureActivity.class.getName(), pm.resolveActivity(capture, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        ActivityInfo other = pm.resolveActivity(new Intent("com.pelrofen.bcr.NEW_CONTACT"), PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(BcrCaptureActivity.class.getName(), other.name);
        // Resolving the NEW_CONTACT action alone must reach the same activity, and exported must
        // be true for other apps to start it.
        assertTrue(other.exported);
    }

    /** The card holder list -> a card -> Note: a note that holds an address shows it, and a long press on the address opens it. */
    @Test
    public void anAddressInACardsNoteOpensOnALongPress() throws Exception {
        // A mimetype 8 row holding text with a link; the screen opened below is expected to show
        // it as the card's note.
        insertData(app, cardId, 8, "data1", "Site: http://ada.example/engines");
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        settle();
        ListView cards = list.findViewById(R.id.card_list);
        // getChildAt(0) is the laid-out first row; the id passed is setUp's card, the only one.
        cards.performItemClick(cards.getChildAt(0), 0, cardId);
        ViewCard card = Robolectric.buildActivity(ViewCard.class, shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        card.findViewById(R.id.note_button).performClick();
        EditText note = card.findViewById(R.id.note_edit_text);
        note.setSelection(note.getText().toString().indexOf("ada.example"));
        note.performLongClick();
        Intent opened = shadowOf(card).getNextStartedActivity();
        // A null intent is mapped to null so a failed check reports a null value instead of
        // throwing a NullPointerException.
        assertEquals("http://ada.example/engines", opened == null ? null : opened.getDataString());
    }

    /**
     * The sidebar list shows each card as its name and company on two lines, and the group list
     * holds its fixed rows around any groups.
     */
    @Test
    public void theSidebarCardListShowsTheCardsAndTheGroups() throws Exception {
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        settle();
        ListView cards = list.findViewById(R.id.card_list);
        // getView at position 0: unlike lv_people, this list has no header row before the first
        // card.
        View row = cards.getAdapter().getView(0, null, cards);
        assertEquals("Ada Lovelace\nAnalytical Engines", ((TextView) row.findViewById(R.id.card_item)).getText().toString());
        // the search box counts the one card in words that read right for one
        assertEquals("Search cards (1)", ((EditText) list.findViewById(R.id.search_edit)).getHint().toString());
        ListView groups = list.findViewById(R.id.group_list);
        // all cards, ungrouped, the add-group footer
        assertEquals(3, groups.getAdapter().getCount());
    }

    /** Names sorted Z to A: a card with no name takes the initial of the row above it, so the letter index stays in order. */
    @Test
    public void aDescendingNameListKeepsItsLetterIndexInOrder() throws Exception {
        // With setUp's card there are five sort keys: "ZED LEE", "YAN MA", "BOB NG", " " and the
        // setUp card's upper-cased name.
        insertCard(app, "Zed", "Lee", "+44 20 7946 0001", "Looms");
        insertCard(app, "Yan", "Ma", "+44 20 7946 0002", "Looms");
        insertCard(app, "Bob", "Ng", "+44 20 7946 0003", "Looms");
        insertCard(app, "", "", "+44 20 7946 0004", "Looms");
        // Both values are read by the list when it is set up, so they are committed before it is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("setting_sort_type", 0).putInt("setting_sort_sequence", 1).commit();
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        settle();
        // Descending, the keys run Z, Y, B, A, and the single-space key sorts after them, under
        // the A card, so it takes A too; the letters array is expected to read AABYZ, five letters
        // for five cards.
        assertEquals("AABYZ", new String(list.cardPinyinChars));
    }

    /** A new name that differs from another group's only by spaces around it is refused. */
    @Test
    public void renamingAGroupToAnotherGroupsNameWithSpacesIsRefused() throws Exception {
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        // Both groups are created directly through the list's methods, without the name dialog.
        list.createGroup("Work");
        list.createGroup("Home");
        long home;
        // Home's id is looked up by name, since createGroup's return value is not used.
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                new String[]{"_id"}, "group_name='Home'", null, null)) {
            c.moveToFirst();
            home = c.getLong(0);
        }
        // renameGroup returns false because " Work " matches the existing Work once its spaces are
        // trimmed.
        assertFalse(list.renameGroup(" Work ", home));
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                new String[]{"_id"}, "group_name='Work'", null, null)) {
            // Exactly one Work row shows that the refused rename wrote nothing over Home.
            assertEquals(1, c.getCount());
        }
    }

    /** A card's Add to group in the sidebar list (its long-press menu) opens the group setting, titled in words that read right for one card. */
    @Test
    public void aCardsAddToGroupInTheSidebarListNamesItsOneCard() throws Exception {
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        settle();
        ListView cards = list.findViewById(R.id.card_list);
        android.widget.AdapterView.AdapterContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(
                cards.getAdapter().getView(0, null, cards), 0, cardId);
        // A Proxy stands in for the menu item: getItemId answers 12, getMenuInfo the row's info,
        // and every other method null; for a method with a primitive return type, Proxy turns that
        // null into a NullPointerException.
        list.onContextItemSelected((android.view.MenuItem) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{android.view.MenuItem.class}, (proxy, method, args) ->
                        method.getName().equals("getItemId") ? 12 : method.getName().equals("getMenuInfo") ? info : null));
        // The list starts the group setting for a result, so the intent is taken from the
        // for-result record.
        Activity setting = Robolectric.buildActivity(BcrGroupSetting.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Groups (1 card(s))", ((TextView) setting.findViewById(R.id.title)).getText().toString());
    }

    /** A sidebar group's member picker lists its one card, and its search box counts it in words that read right for one. */
    @Test
    public void aSidebarGroupsMemberPickerCountsItsOneCard() throws Exception {
        ContentValues group = new ContentValues();
        group.put("group_name", "Friends");
        // parseId reads the new group's id from the URI the insert returns.
        long groupId = android.content.ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, group));
        ContentValues member = new ContentValues();
        member.put("group_id", groupId);
        member.put("contact_id", cardId);
        // A relationship row, holding the group id and the card id, puts setUp's card in the
        // group.
        app.getContentResolver().insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, member);
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        // Opens the member picker for this group; its intent is then taken from the for-result
        // record.
        list.selectGroupMembers(groupId);
        SelectGroupMembers picker = Robolectric.buildActivity(SelectGroupMembers.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        settle();
        // One adapter row: the group's only card, with no header or footer counted.
        assertEquals(1, ((ListView) picker.findViewById(R.id.member_list)).getAdapter().getCount());
        assertEquals("Search cards (1)", ((EditText) picker.findViewById(R.id.search_edit)).getHint().toString());
    }

    /** A card's Delete in the sidebar list (its long-press menu) asks in words that read right for one card, and deletes it. */
    @Test
    public void oneCardDeletedFromTheSidebarListIsAskedForAndGone() throws Exception {
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        settle();
        // The list of ids is an ArrayList, a mutable copy rather than the immutable singleton list
        // itself.
        list.confirmDelete(new ArrayList<>(Collections.singletonList(cardId)));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete 1 card(s)?", shadowOf(dialog).getMessage().toString());
        // Confirming starts the delete; the card row is then polled until it is gone.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int left = 1;
        // Up to 100 settles, about 30 s of real time, stopping as soon as no row with the card's
        // id is left.
        for (int i = 0; i < 100 && left > 0; i++) {
            settle();
            try (Cursor c = app.getContentResolver().query(CardContract.CardsColumns.CONTENT_URI, null, "_id=" + cardId, null, null)) {
                left = c.getCount();
            }
        }
        assertEquals(0, left);
    }

    @Test
    public void aNewSidebarGroupOpensItsMenuAndRenames() throws Exception {
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        // The name dialog's positive button creates the group from the text typed into
        // group_name_input.
        list.showNewGroupDialog();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.group_name_input)).setText("Friends");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ListView groups = list.findViewById(R.id.group_list);
        // all cards, ungrouped, the new group, the add-group footer
        assertEquals(4, groups.getAdapter().getCount());
        // Row 2 is the new group: row 0 is all cards and row 1 ungrouped.
        View row = groups.getAdapter().getView(2, null, groups);
        // The test taps the same row twice and only then expects the group popup to be showing.
        row.performClick();
        row.performClick();
        assertTrue(list.groupPopup.isShowing());
        list.groupPopup.getContentView().findViewById(R.id.group_popup_rename).performClick();
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog opens with the group's current name already in its field.
        assertEquals("Friends", ((EditText) dialog.findViewById(R.id.group_name_input)).getText().toString());
    }

    @Test
    public void theGroupManagerListsAGroupAndDeletesIt() throws Exception {
        // A group with no members, so the manager's row should show a count of 0.
        ContentValues v = new ContentValues();
        v.put("group_name", "Friends");
        app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, v);
        Activity manager = Robolectric.buildActivity(CardCategoryManage.class).setup().get();
        settle();
        ListView list = manager.findViewById(R.id.manageListView);
        View row = list.getAdapter().getView(0, null, list);
        // The name and its card count are shown in one text with no space: "Friends(0)".
        assertEquals("Friends(0)", ((TextView) row.findViewById(R.id.infoManageTextView)).getText().toString());
        row.findViewById(R.id.groupDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                new String[]{"_id"}, null, null, null)) {
            // No group row is left at all, so the delete removed the row rather than only marking
            // it.
            assertEquals(0, c.getCount());
        }
    }

    /**
     * Groups list, its menu's Sort groups, a group dragged onto the next one: the list shows the new order, which
     * is sent to the card server on leaving, and the groups list follows it.
     */
    @Test
    public void groupsAreSortedByDragging() throws Exception {
        // try-with-resources closes the server even when an assertion fails inside.
        try (SignedInImServer server = new SignedInImServer(request -> null, "CamCardTS")) {
            String[][] groups = {{"Engines", "g1"}, {"Gears", "g2"}};
            for (int i = 0; i < groups.length; i++) {
                ContentValues v = new ContentValues();
                v.put("group_name", groups[i][0]);
                v.put("sync_gid", groups[i][1]);
                // group_index 1 and 2 give the starting order Engines, Gears, with sync_gid g1 and
                // g2.
                v.put("group_index", i + 1);
                app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, v);
            }
            ContactsGroupActivity list = Robolectric.buildActivity(ContactsGroupActivity.class).setup().get();
            shadowOf(list).clickMenuItem(R.id.menu_group_sort_manage);
            // visible() attaches and lays out the window, so the rows' getTop and the list's
            // getWidth used below are real values.
            ActivityController<GroupSortManagerActivity> controller = Robolectric.buildActivity(
                    GroupSortManagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
            Activity sort = controller.get();
            assertEquals("Sort groups", sort.getTitle().toString());
            ListView rows = sort.findViewById(R.id.group_sort_list);
            // x is the list's middle; the drag starts 10 px below the top of row 0 and ends 10 px
            // below the top of row 1.
            float x = rows.getWidth() / 2f, from = rows.getChildAt(0).getTop() + 10, to = rows.getChildAt(1).getTop() + 10;
            long t = SystemClock.uptimeMillis();
            // Down, move and up share one down time, with event times 0, 100 and 200 ms after it.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
            // Only the adapter is checked here; whether the provider has the new order is seen
            // after reopening.
            assertEquals("Gears", rows.getAdapter().getItem(0));
            sort.onBackPressed();
            // Pausing and stopping the screen after back is what leads to the order being sent to
            // the server.
            controller.pause().stop();
            // The data array of the request the server got under "4223" lists the groups in their
            // new order, each named by its sync_gid plus ".group": g2 becomes "g2.group".
            JSONArray order = server.next("4223").getJSONArray("data");
            assertEquals("g2.group", order.getJSONObject(0).getString("file_name"));
            assertEquals("g1.group", order.getJSONObject(1).getString("file_name"));
            // A fresh group list reads the order back from the provider.
            list = Robolectric.buildActivity(ContactsGroupActivity.class).setup().get();
            settle();
            ListView shown = list.findViewById(R.id.lv_group);
            StringBuilder names = new StringBuilder();
            // Reads every row except the first and the last, joining each row's first TextView
            // text with a space.
            for (int i = 1; i < shown.getAdapter().getCount() - 1; i++) {
                names.append(((TextView) find(shown.getAdapter().getView(i, null, shown), TextView.class)).getText()).append(' ');
            }
            // The joined names go in the failure message; Gears must be present and come before
            // Engines.
            assertTrue(names.toString(), names.indexOf("Gears") >= 0 && names.indexOf("Gears") < names.indexOf("Engines"));
        }
    }

    @Test
    public void exportFromTheSidebarListSavesTheCardToThePhoneContacts() throws Exception {
        CardHolderList list = Robolectric.buildActivity(CardHolderList.class).setup().get();
        // The selection is set on the field directly, without selecting rows in the list.
        list.selectedIds = new ArrayList<>(Collections.singletonList(cardId));
        list.exportContacts();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Permissions and the phone contacts provider are set before the export screen is built,
        // so its setup sees them.
        allowPhoneContacts();
        ExportContactsActivity export = Robolectric.buildActivity(ExportContactsActivity.class, intent).setup().get();
        assertEquals("Ada Lovelace", ((TextView) export.findViewById(R.id.export_title_note)).getText().toString());
        // the phone's row holds one check box: its groups show under an up arrow, the first the whole address book
        ExpandableListView accounts = export.findViewById(R.id.accountList);
        CheckBox expand = accounts.getChildAt(0).findViewById(R.id.expandIcon);
        // The shadow of the check box's current drawable records the resource it was created from,
        // which must be the platform's up arrow.
        assertEquals(android.R.drawable.arrow_up_float, shadowOf(expand.getButtonDrawable().getCurrent()).getCreatedFromResId());
        assertEquals("All contacts", ((TextView) accounts.getChildAt(1).findViewById(R.id.label_group_name)).getText().toString());
        // the account picker stands in the screen, this phone chosen: OK writes the card there
        export.findViewById(R.id.btn_ok).performClick();
        // Fragment 0's permission callback is called directly with request code 123 and
        // WRITE_CONTACTS granted.
        export.getSupportFragmentManager().getFragments().get(0).onRequestPermissionsResult(123,
                new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Then the activity's own callback, using the request code from the permission request it
        // actually made.
        export.onRequestPermissionsResult(shadowOf(export).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The name is expected to reach the phone's contacts, polled for while the app writes off
        // the main thread.
        assertTrue(savedToPhoneContacts("Ada Lovelace"));

        // two cards are counted in words that read right
        list.selectedIds = new ArrayList<>(java.util.Arrays.asList(cardId, insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines")));
        // Two ids this time; the screen built from the next intent titles itself by the count, not
        // by a name.
        list.exportContacts();
        export = Robolectric.buildActivity(ExportContactsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("2 card(s)", ((TextView) export.findViewById(R.id.export_title_note)).getText().toString());
    }

    /** Export opened with no cards closes without showing anything. */
    @Test
    public void exportWithNoCardsCloses() {
        // Built with no intent extras, so it has no card ids; it is expected to be finishing right
        // after setup.
        ExportContactsActivity export = Robolectric.buildActivity(ExportContactsActivity.class).setup().get();
        assertTrue(export.isFinishing());
    }

    /** The phone's address book, its contacts allowed on an earlier visit, with nothing written to it yet. */
    private static void allowPhoneContacts() {
        // Granted on the application, so every activity's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // Registers the phone contacts provider class from the import tests under the contacts
        // authority, so the app's writes land in its written list.
        Robolectric.setupContentProvider(ImportPhoneContactsActivityTest.PhoneContacts.class, ContactsContract.AUTHORITY);
        // The list is static and outlives a test, so it is emptied here.
        ImportPhoneContactsActivityTest.PhoneContacts.written.clear();
    }

    /** Whether the phone's address book got a row with the name, waiting while the app writes on its threads. */
    private static boolean savedToPhoneContacts(String name) throws InterruptedException {
        // Up to 50 settles, checking before each one.
        for (int i = 0; i < 50; i++) {
            // A match is any written row whose data1 equals the name.
            if (ImportPhoneContactsActivityTest.PhoneContacts.written.stream().anyMatch(v -> name.equals(v.getAsString("data1")))) {
                return true;
            }
            settle();
        }
        return false;
    }

    @Test
    public void sortByNameFromTheMoreSheetReordersTheList() throws Exception {
        insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        MainActivity main = startMain(app);
        // The main screen's More item opens a sheet dialog whose views are looked up through
        // getLatestDialog.
        shadowOf(main).clickMenuItem(R.id.people_menu_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_name_ll).performClick();
        settle();
        ListView list = main.findViewById(R.id.lv_people);
        // Row 1 follows the header; by name setUp's card sorts first and shows the letter A in its
        // header.
        View row = list.getAdapter().getView(1, null, list);
        settle();
        assertEquals("Ada Lovelace", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        assertEquals("A", ((TextView) row.findViewById(R.id.header)).getText().toString());
    }

    /**
     * With no card kept, the More sheet greys out selecting cards and its Scan QR code opens the QR scanner,
     * which offers no Batch / Single card switch (it holds neither capture).
     */
    @Test
    public void theMoreSheetOfAnEmptyCardHolderScansAQrCode() throws Exception {
        // Empties the tables again after setUp's insert, so the main screen opens with no card.
        clearCards(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startMain(app);
        shadowOf(main).clickMenuItem(R.id.people_menu_more);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Selecting cards is disabled, its icon's alpha is 0xb3, and its text colour differs from
        // the colour list's default.
        assertFalse(sheet.findViewById(R.id.multi_deal_ll).isEnabled());
        assertEquals(0xb3, ((ImageView) sheet.findViewById(R.id.iv_muti)).getDrawable().getAlpha());
        TextView selectCards = sheet.findViewById(R.id.tv_muti);
        assertNotEquals(selectCards.getTextColors().getDefaultColor(), selectCards.getCurrentTextColor());
        sheet.findViewById(R.id.scan_QR_ll).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        // The scan intent carries add_qr_code set to true; the capture screen built from it is
        // expected to hide its switch.
        assertTrue(scan.getBooleanExtra("add_qr_code", false));
        Activity scanner = Robolectric.buildActivity(BcrCaptureActivity.class, scan).setup().get();
        assertEquals(View.GONE, scanner.findViewById(R.id.btn_switch).getVisibility());
    }

    /**
     * A new user with no card: the empty card holder's Add cards opens the capture screen with Try a sample card,
     * which opens the sample capture; its shutter recognises the sample card and the picture goes on to be trimmed
     * into the card editor.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the engine reads the sample's pixels
    public void anEmptyCardHoldersCaptureTriesTheSampleCard() throws Exception {
        clearCards(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The preference, mounted external storage and free space are set before the main screen
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("GUIDE_SECRETARY", true).commit();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers sizes for the files directory: 1 << 20 = 1048576 blocks in all, with 1 << 19 =
        // 524288 free and available.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        MainActivity main = startMain(app);
        shadowOf(main).clickMenuItem(R.id.menu_item_add_cards_capture);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("no_card_to_capture", false));
        // visible() lays the screen out, so the sample button's height below is a measured value.
        BcrCaptureActivity capture = Robolectric.buildActivity(BcrCaptureActivity.class, open).setup().visible().get();
        View sample = capture.findViewById(R.id.tv_experience_card);
        assertTrue(sample.isShown() && sample.getHeight() > 0);
        sample.performClick();
        Intent simulate = shadowOf(capture).getNextStartedActivity();
        assertEquals(com.pelrofen.camcard.SimulateCaptureActivity.class.getName(), simulate.getComponent().getClassName());
        Activity shutter = Robolectric.buildActivity(com.pelrofen.camcard.SimulateCaptureActivity.class, simulate).setup().visible().get();
        shutter.findViewById(R.id.shutter_button).performClick();
        Intent process = null;
        // The shutter's result comes from another thread; up to 300 rounds of a 100 ms sleep and a
        // main looper idle, about 30 s, until an activity starts.
        for (int i = 0; i < 300 && process == null; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            process = shadowOf(shutter).getNextStartedActivity();
        }
        assertEquals(com.pelrofen.camcard.ImageProcessFragment.Activity.class.getName(), process.getComponent().getClassName());
        Activity processing = Robolectric.buildActivity(com.pelrofen.camcard.ImageProcessFragment.Activity.class, process).setup().get();
        Intent edit = null;
        // Up to 100 settles, about 30 s, for recognition to start the editor.
        for (int i = 0; i < 100 && edit == null; i++) {
            settle();
            edit = shadowOf(processing).getNextStartedActivity();
        }
        assertNotNull("the sample card was not recognised into the editor", edit);
        assertEquals(EditContactActivity2.class.getName(), edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, edit).setup().get();
        settle();
        assertEquals("Lin Wei", ((TextView) editor.findViewById(R.id.et_display_name)).getText().toString());
        // the picture highlights the name where it stands, and not the blank card below the last line
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) editor
                .findViewById(R.id.image_card)).getDrawable()).getBitmap();
        int w = shown.getWidth(), h = shown.getHeight();
        // Samples the red channel at 4/45 of the width and 3/27 of the height: for a 900×540
        // bitmap that is pixel (80, 60). It must fall strictly between 120 and 230, neither pure
        // white nor dark.
        int name = android.graphics.Color.red(shown.getPixel(w * 4 / 45, h * 3 / 27));
        assertTrue("the name's highlight: " + name, name > 120 && name < 230);
        // Near the bottom-left: for 900×540, w / 20 = 45 and h * 97 / 100 = 523, which must be
        // pure white.
        assertEquals(android.graphics.Color.WHITE, shown.getPixel(w / 20, h * 97 / 100));
    }

    /** Back on the sample capture asks for the camera and, once it is granted, opens the camera capture and closes. */
    @Test
    public void backOnTheSampleCaptureOpensTheCameraCapture() throws Exception {
        // Built with no intent extras.
        Activity sample = Robolectric.buildActivity(com.pelrofen.camcard.SimulateCaptureActivity.class).setup().get();
        sample.onBackPressed();
        // The camera request is read before the permission is granted, to answer it with its own
        // code and permissions.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(sample).getLastRequestedPermission();
        assertFalse("the screen closed before the camera answer came", sample.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The answer is passed to the activity by hand; only then does it start the capture screen
        // and finish.
        sample.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(BcrCaptureActivity.class.getName(), shadowOf(sample).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sample.isFinishing());
    }

    /** Select cards from the More sheet, tap a card, then the action bar's Group (a tap on the screen) moves it to a group. */
    @Test
    public void selectedCardsMoveToAGroupFromTheActionBar() throws Exception {
        ContentValues group = new ContentValues();
        group.put("group_name", "Engines");
        // One group, so the picker has a known row to tap.
        app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, group);
        MainActivity main = startMain(app);
        shadowOf(main).clickMenuItem(R.id.people_menu_more);
        // Turns on selection in the main list; the action mode bar appears only once a row is
        // picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.multi_deal_ll).performClick();
        ListView list = main.findViewById(R.id.lv_people);
        // Child 1 is the first card, after the header at child 0.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        settle();
        // The Group button's position in the window gives the touch point for the events below.
        View button = main.getActionModeBar().findViewById(R.id.menu_item_regroup);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down then up at the button's centre, both at time t, sent to the decor view so they go
        // through the whole view tree as a real tap would.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        settle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // List.equals compares elements, so the singleton list equals the ArrayList the intent
        // carries.
        assertEquals(Collections.singletonList(cardId), intent.getSerializableExtra("EXTRA_CARDID_LIST"));
        Activity select = Robolectric.buildActivity(GroupSelectFragment.Activity.class, intent).setup().get();
        settle();
        ListView groups = select.findViewById(R.id.lv_card_group_select);
        // the add-group header, Ungrouped, Engines
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, groups.getAdapter().getItemId(2));
        // The picker's menu item with id 2, then up to 10 settles until the screen is finishing.
        shadowOf(select).clickMenuItem(2);
        for (int i = 0; i < 10 && !select.isFinishing(); i++) {
            settle();
        }
        // setUp's tables held no memberships, so the first relationship row must be the card's new
        // one.
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                new String[]{"contact_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(cardId, c.getLong(0));
        }
    }

    /** Two selected cards, the action bar's More, Send email: the screen so titled mails both cards' addresses. */
    @Test
    public void selectedCardsAreMailedFromTheActionBarsMore() throws Exception {
        // Mimetype 5 rows with an address in data1, one for each card.
        long babbage = insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        insertData(app, cardId, 5, "data1", "ada@engines.example.com", "data2", "2");
        insertData(app, babbage, 5, "data1", "charles@engines.example.com", "data2", "2");
        MainActivity main = startMain(app);
        shadowOf(main).clickMenuItem(R.id.people_menu_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.multi_deal_ll).performClick();
        ListView list = main.findViewById(R.id.lv_people);
        // Rows 1 and 2 are the two cards, after the header.
        for (int row = 1; row <= 2; row++) {
            list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        }
        main.getActionModeBar().findViewById(R.id.menu_item_actionmode_more).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Activity send = Robolectric.buildActivity(GroupSendActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Send email", send.getTitle().toString());
        send.findViewById(R.id.group_send_button).performClick();
        // The started intent is a chooser; the mail intent is its EXTRA_INTENT, with both
        // addresses joined by a comma and no space.
        Intent mail = shadowOf(send).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:ada@engines.example.com,charles@engines.example.com", mail.getDataString());
    }

    /** Two selected cards, the action bar's More, Delete cards: the question counts both, and both go. */
    @Test
    public void selectedCardsAreDeletedFromTheActionBarsMore() throws Exception {
        insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        MainActivity main = startMain(app);
        shadowOf(main).clickMenuItem(R.id.people_menu_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.multi_deal_ll).performClick();
        ListView list = main.findViewById(R.id.lv_people);
        for (int row = 1; row <= 2; row++) {
            list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        }
        main.getActionModeBar().findViewById(R.id.menu_item_actionmode_more).performClick();
        settle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The last item of the More list is the delete choice.
        menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);
        settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The 2 cards are deleted from this phone.", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 50 settles, stopping once no card row is left.
        int left = 2;
        for (int i = 0; i < 50 && left > 0; i++) {
            settle();
            try (Cursor c = app.getContentResolver().query(CardContract.CardsColumns.CONTENT_URI, new String[]{"_id"}, null, null, null)) {
                left = c.getCount();
            }
        }
        assertEquals(0, left);
    }

    /** In the card holder's group picker for chosen cards, the group search finds a group and a tap on its row puts the card in it. */
    @Test
    public void aGroupTappedInTheGroupSearchTakesTheCard() throws Exception {
        ContentValues group = new ContentValues();
        group.put("group_name", "Engines");
        app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, group);
        // The picker is opened directly with one card id and EXTRA_HANDLE_DIRECTLY set, not
        // through the main list.
        Intent intent = new Intent(app, GroupSelectFragment.Activity.class)
                .putExtra("EXTRA_CARDID_LIST", new ArrayList<>(Collections.singletonList(cardId)))
                .putExtra("EXTRA_HANDLE_DIRECTLY", true);
        Activity select = Robolectric.buildActivity(GroupSelectFragment.Activity.class, intent).setup().get();
        settle();
        select.findViewById(R.id.select_search_group_key).performClick();
        // The search screen is started for a result; the same intent is used to deliver that
        // result back below.
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        Activity search = Robolectric.buildActivity(ChooseSearchGroupActivity.class, pick).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_group_EditText)).setText("Eng");
        settle();
        ListView list = search.findViewById(R.id.search_group_list_view);
        View row = list.getChildAt(0);
        // The centre of row 0, in the list's own coordinates, which is where the touch events
        // below are dispatched.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        search.onBackPressed();
        // receiveResult hands the search screen's result code and intent to the picker as if it
        // had come back from it.
        shadowOf(select).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(select).clickMenuItem(2);
        for (int i = 0; i < 10 && !select.isFinishing(); i++) {
            settle();
        }
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                new String[]{"contact_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(cardId, c.getLong(0));
        }
    }

    /** In the group picker for one card, a group unchecked while another stays checked lets the card go on Done. */
    @Test
    public void aGroupUncheckedInThePickerLetsTheCardGo() throws Exception {
        // Two groups, each holding setUp's card through its own relationship row.
        long[] groupIds = new long[2];
        String[] names = {"Engines", "Looms"};
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put("group_name", names[i]);
            // The group id is the last path segment of the URI the insert returns.
            groupIds[i] = Long.parseLong(app.getContentResolver()
                    .insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values).getLastPathSegment());
            values = new ContentValues();
            values.put("group_id", groupIds[i]);
            values.put("contact_id", cardId);
            app.getContentResolver().insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
        }
        Intent intent = new Intent(app, GroupSelectFragment.Activity.class)
                .putExtra("EXTRA_CARDID_LIST", new ArrayList<>(Collections.singletonList(cardId)))
                .putExtra("EXTRA_HANDLE_DIRECTLY", true);
        Activity select = Robolectric.buildActivity(GroupSelectFragment.Activity.class, intent).setup().get();
        settle();
        ListView groups = select.findViewById(R.id.lv_card_group_select);
        // Scans from row 1 until a row's item id is the Engines group's id.
        int row = 1;
        while (groups.getAdapter().getItemId(row) != groupIds[0]) {
            row++;
        }
        // A tap on the checked Engines row unchecks it; Looms stays checked.
        groups.performItemClick(groups.getAdapter().getView(row, null, groups), row, groupIds[0]);
        shadowOf(select).clickMenuItem(2);
        for (int i = 0; i < 10 && !select.isFinishing(); i++) {
            settle();
        }
        assertTrue(select.isFinishing());
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                new String[]{"group_id"}, "contact_id=" + cardId, null, null)) {
            // One membership left, and it is Looms.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(groupIds[1], c.getLong(0));
        }
    }

    @Test
    public void cardDetailsShowTheFieldsAndCallThePhone() throws Exception {
        // a Facebook account (social kind 1), which the card view lists among the other links
        insertData(app, cardId, 10, "data1", "https://facebook.example/ada", "data2", "1");
        Activity card = openCard();
        assertEquals("Ada Lovelace", ((TextView) card.findViewById(R.id.tv_card_view_name)).getText().toString());
        assertEquals("Analytical Engines", ((TextView) card.findViewById(R.id.tv_card_view_company)).getText().toString());
        // Child 0 of field_phone is the row for the card's only number.
        View phone = ((ViewGroup) card.findViewById(R.id.field_phone)).getChildAt(0);
        assertEquals("+44 20 7946 0000", ((TextView) phone.findViewById(R.id.tv_detail)).getText().toString());
        View link = ((ViewGroup) card.findViewById(R.id.field_custom)).getChildAt(0);
        assertEquals("Facebook", ((TextView) link.findViewById(R.id.tv_label)).getText().toString());
        assertEquals("https://facebook.example/ada", ((TextView) link.findViewById(R.id.tv_detail)).getText().toString());
        phone.performClick();
        // A tap on the number starts a chooser; the dial intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent call = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(call);
        // The number keeps its spaces in the tel: URI.
        assertEquals("tel:+44 20 7946 0000", call.getDataString());
        // the Call button of the action row dials the card's number too
        card.findViewById(R.id.cv_action_phone).performClick();
        chooser = shadowOf(card).getNextStartedActivity();
        assertEquals("tel:+44 20 7946 0000", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    /** A long press on a phone row offers to copy the number, and lifting the finger dials nothing. */
    @Test
    public void aLongPressOnAPhoneOffersCopyWithoutDialing() throws Exception {
        Activity card = openCard();
        // Nothing is started by the long press or by lifting the finger.
        longPress(((ViewGroup) card.findViewById(R.id.field_phone)).getChildAt(0));
        assertNull(shadowOf(card).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+44 20 7946 0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A long press on a card's achievement or job offers the copy alone: neither's page opens over the dialog. */
    @Test
    public void aLongPressOnAnAchievementOrAJobOffersOnlyCopy() throws Exception {
        // A mimetype 26 row with text in data3, and a second mimetype 4 row with a company, title
        // and two dates in data13 and data14.
        insertData(app, cardId, 26, "data3", "Notes on the Engine");
        insertData(app, cardId, 4, "data6", "Babbage and Co", "data4", "Translator", "data13", "1842-01-01", "data14", "1843-01-01");
        Activity card = openCard();
        // Both containers are checked the same way: a long press on the first row starts nothing,
        // and the dialog is shown and then dismissed before the next one.
        for (int rows : new int[]{R.id.field_achievement, R.id.field_job}) {
            longPress(((ViewGroup) card.findViewById(rows)).getChildAt(0));
            assertNull(shadowOf(card).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** Touch down, the long-press timeout, then up, as a finger does. */
    private static void longPress(View row) {
        // The up event uses the same down time and the current time as its event time.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling past the long-press timeout lets the view's pending long-press check run while
        // the finger is still down.
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs what the up event posted before the caller checks its results.
        ShadowLooper.idleMainLooper();
    }

    /** A card's mail opens a mail app's new message to it, and its address opens a map searching for it. */
    @Test
    public void aCardsMailAndAddressOpenTheMailAndTheMap() throws Exception {
        // An email row and an address row with a street in data4 and a city in data6.
        insertData(app, cardId, 5, "data1", "ada@engines.example.com", "data2", "2");
        insertData(app, cardId, 3, "data2", "2", "data4", "12 Baker Street", "data6", "London");
        Activity card = openCard();
        ((ViewGroup) card.findViewById(R.id.field_email)).getChildAt(0).performClick();
        // The chooser's EXTRA_INTENT must be an ACTION_SENDTO mail intent.
        Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ada@engines.example.com", mail.getDataString());
        View address = ((ViewGroup) card.findViewById(R.id.field_address)).getChildAt(0);
        assertTrue(((TextView) address.findViewById(R.id.tv_detail)).getText().toString().contains("12 Baker Street"));
        address.performClick();
        Intent map = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The URI is decoded before the check, since the query part may be encoded; the whole URI
        // is the failure message.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:")
                && android.net.Uri.decode(map.getDataString()).contains("?q=12 Baker Street"));
    }

    @Test
    public void deleteFromTheCardMenuRemovesTheCard() throws Exception {
        Activity card = openCard();
        // the toolbar's More opens the sheet of the card's actions
        clickText(card.findViewById(R.id.toolbar), "More");
        // The sheet's Delete is found by its text and tapped through the nearest parent with a
        // click listener.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        try (Cursor c = app.getContentResolver().query(CardContract.CardsColumns.CONTENT_URI,
                new String[]{"sync_state"}, "_id=" + cardId, null, null)) {
            // No row with the id is left, so the card row is removed rather than kept with a
            // changed state.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void saveToPhoneContactsFromTheCardMenuWritesTheCardThere() throws Exception {
        allowPhoneContacts();
        Activity card = openCard();
        // The More menu opens a dialog whose item is found by its text and tapped through its
        // parent view.
        shadowOf(card).clickMenuItem(R.id.menu_more);
        ArrayList<View> items = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(items, "Save to phone contacts", View.FIND_VIEWS_WITH_TEXT);
        ((View) items.get(0).getParent()).performClick();
        assertTrue(savedToPhoneContacts("Ada Lovelace"));
        // the card keeps its phone contact: the menu now syncs it, into the same contact
        settle();
        shadowOf(card).clickMenuItem(R.id.menu_more);
        // findViewsWithText appends to the same list, so the match in this dialog is the second
        // element, items.get(1).
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(items, "Sync to system contacts", View.FIND_VIEWS_WITH_TEXT);
        ((View) items.get(1).getParent()).performClick();
        settle();
        // Only one written row carries account_name, so the sync did not add a second such row.
        assertEquals(1, ImportPhoneContactsActivityTest.PhoneContacts.written.stream().filter(v -> v.containsKey("account_name")).count());
    }

    /**
     * Deleting an exchanged friend's e-card from the card view: the IM server ends the relation (5018 with the
     * friend row's relation id), then the friend row and the e-card are gone.
     */
    @Test
    public void deletingAnExchangedFriendsCardEndsTheRelationAndRemovesIt() throws Exception {
        // Inside try-with-resources, so the server closes even if an assertion fails.
        try (SignedInImServer im = new SignedInImServer(request -> null)) {
            long eCard = insertCard(app, "Bo", "Chen", "+86 21 5555 0101", "Chen Steel");
            // The friend row gets data1 "77", the id the request below must carry.
            makeFriendsECard(app, eCard, "data1", "77");
            Intent open = new Intent(app, CardViewFragment.Activity.class).putExtra("contact_id", eCard);
            Activity card = Robolectric.buildActivity(CardViewFragment.Activity.class, open).setup().get();
            settle();
            shadowOf(card).clickMenuItem(R.id.menu_card_view_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The relation is ended through the server before the card screen finishes.
            assertEquals("77", im.next("5018").getString("id"));
            // Up to 100 settles until the card screen is finishing.
            for (int i = 0; i < 100 && !card.isFinishing(); i++) {
                settle();
            }
            // The screen's result intent reports the delete as a success.
            assertTrue(shadowOf(card).getResultIntent().getBooleanExtra("EXTRA_IS_CARD_DELETED_SUCCESS", false));
            try (Cursor c = app.getContentResolver().query(CardContract.Friend.CONTENT_URI, null, "user_id='3001'", null, null)) {
                assertEquals(0, c.getCount());
            }
            try (Cursor c = app.getContentResolver().query(CardContract.CardsColumns.CONTENT_URI,
                    new String[]{"_id"}, "_id=" + eCard, null, null)) {
                assertEquals(0, c.getCount());
            }
            // The friend row goes through CardContract.Friend, a URI clearCards does not delete
            // through, so the test removes it itself.
            app.getContentResolver().delete(CardContract.Friend.CONTENT_URI, "user_id='3001'", null);
        }
    }

    @Test
    public void editFromTheCardMenuSavesTheChangedField() throws Exception {
        Activity card = openCard();
        // The Edit menu item starts the editor, whose intent is checked before the editor is
        // built.
        shadowOf(card).clickMenuItem(R.id.menu_card_view_edit);
        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(EditContactActivity2.class.getName(), intent.getComponent().getClassName());
        // Contacts permissions are granted before the editor is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, intent).setup().get();
        settle();
        // the card has no picture: the editor shows no picture box above the fields
        assertEquals(View.GONE, editor.findViewById(R.id.image_card).getVisibility());
        ((EditText) editor.findViewById(R.id.box_company)).setText("Difference Engines");
        ((com.pelrofen.actionbar.ActionBarActivity) editor).getToolbar().getMenu().performIdentifierAction(R.id.menu_save, 0);
        settle();
        // Reads back the card's company row: data6 holds the company and data3 its label.
        try (Cursor c = app.getContentResolver().query(CardContract.DataUris.CONTENT_URI, new String[]{"data6", "data3"},
                "contact_id=" + cardId + " AND content_mimetype=4", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Difference Engines", c.getString(0));
            // the company had no kind: it is kept under the generic label
            assertEquals("Other", c.getString(1));
        }
    }

    /** Deleting a friend's card from its editor deletes the card only: the friend stays, holding no card. */
    @Test
    public void deletingAFriendsCardInTheEditorKeepsTheFriend() throws Exception {
        // A friend row whose sync_cid matches setUp's card.
        ContentValues friend = new ContentValues();
        friend.put("type", 0);
        friend.put("user_id", "3002");
        friend.put("sync_cid", "cid-Lovelace");
        app.getContentResolver().insert(CardContract.Friend.CONTENT_URI, friend);
        // Opened as the card view's Edit menu opens it, with the delete entrance shown.
        Intent edit = new Intent(app, EditContactActivity2.class).putExtra("edit_contact_from", 6)
                .putExtra("contact_id", cardId).putExtra("EXTRA_SHOW_DELETE_ENTRANCE", true);
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, edit).setup().get();
        settle();
        editor.findViewById(R.id.btn_delete_card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        try (Cursor c = app.getContentResolver().query(CardContract.Friend.CONTENT_URI, new String[]{"sync_cid"}, "user_id='3002'", null, null)) {
            assertTrue(c.moveToFirst());
            // The friend row stays, its sync_cid now null.
            assertNull(c.getString(0));
        }
        // Removes the friend row, as clearCards does not.
        app.getContentResolver().delete(CardContract.Friend.CONTENT_URI, "user_id='3002'", null);
    }

    /** An unrecognised card whose picture the app did not capture (imported) has no cloud check to offer in its editor. */
    @Test
    public void editingACardWithAnImportedPictureOffersNoCloudCheck() throws Exception {
        ContentValues unrecognised = new ContentValues();
        // Marks the card unrecognised.
        unrecognised.put("recognize_state", 2);
        app.getContentResolver().update(CardContract.CardsColumns.CONTENT_URI, unrecognised, "_id=" + cardId, null);
        // A mimetype 12 row holding an image path in data1 and data2.
        insertData(app, cardId, 12, "data1", "/sdcard/ada.jpg", "data2", "/sdcard/ada.jpg");
        // as the card view's Edit menu opens it, on this phone in an English area (en_US)
        Intent edit = new Intent(app, EditContactActivity2.class).putExtra("edit_contact_from", 6)
                .putExtra("contact_id", cardId).putExtra("EXTRA_SHOW_DELETE_ENTRANCE", true);
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, edit).setup().get();
        settle();
        // The cloud check button is gone for this card.
        assertEquals(View.GONE, editor.findViewById(R.id.cloud_check_btn).getVisibility());
    }

    /**
     * Exporting through the main screen's people fragment, with no premium account, must show the
     * premium dialog and add no EXPORT fragment.
     */
    @Test
    public void exportAsksAnUnpaidUserForPremiumAndWritesNothing() throws Exception {
        MainActivity main = startMain(app);
        // The fragment is found by the tag the main screen gives it.
        PeopleFragment people = (PeopleFragment) main.getSupportFragmentManager()
                .findFragmentByTag("CardHolderFragmentPeopleFragment");
        people.exportCards(new ArrayList<>(Collections.singletonList(cardId)), null);
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipFunctionDialog);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("EXPORT"));
    }

    @Test
    public void theCardListSearchFilterQueriesTheSearchAddress() {
        // A second card; only its company contains the searched word.
        long babbage = insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        String[] projection = {"_id", "search", "note", "visit_log", "visit_result"};
        try (Cursor c = app.getContentResolver().query(CardContract.CardSearchColumns.CONTENT_URI, projection,
                PeopleFragment.buildSearchWhere("Difference"), null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(babbage, c.getLong(0));
        }
    }

    /**
     * Opens the search screen, types the text into its title view and waits for results.
     */
    private ListView search(String text) throws InterruptedException {
        Intent intent = new Intent(app, AllSearchContentActivity.class).putExtra("CONTENT_TYPE", 1)
                .putExtra("SORT_TYPE", 0).putExtra("CREATE_LOADMORE", false);
        AllSearchContentActivity search = Robolectric.buildActivity(AllSearchContentActivity.class, intent).setup().get();
        settle();
        ((TextView) search.findViewById(R.id.title)).setText(text);
        ListView list = search.findViewById(R.id.lv_people);
        // The query runs on a worker: under load it may take longer than one settle.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            settle();
        }
        return list;
    }

    /**
     * The Babbage card does not contain the word, so only setUp's card should match.
     */
    @Test
    public void searchFindsTheCardByCompany() throws Exception {
        insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        ListView list = search("Analytical");
        Activity search = (Activity) list.getContext();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        settle();
        assertEquals("Ada Lovelace", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        // A tap on the result opens the card, carrying its id as contact_id.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        assertEquals(cardId, shadowOf(search).getNextStartedActivity().getLongExtra("contact_id", -1));
    }

    @Test
    public void groupIsCreatedRenamedAndDeleted() throws Exception {
        // Creates, renames and deletes one group through the group list's dialogs, waiting for
        // each change to reach the provider.
        ContactsGroupActivity groups = Robolectric.buildActivity(ContactsGroupActivity.class).setup().get();
        settle();
        ListView list = groups.findViewById(R.id.lv_group);
        // Row 0 opens the name dialog for a new group.
        list.getAdapter().getView(0, null, list).performClick();
        answerNameDialog("Engines");
        assertEquals("Engines", awaitGroupName("Engines"));

        // count - 2 is where the test expects its one group, above the last row.
        int row = list.getAdapter().getCount() - 2;
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getAdapter().getItemId(row));
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        answerNameDialog("Looms");
        assertEquals("Looms", awaitGroupName("Looms"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getAdapter().getItemId(row));
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // null once no group is left that is not marked deleted.
        assertEquals(null, awaitGroupName(null));
    }

    /** Two groups deleted in turn on the same visit: the groups after them close both gaps. */
    @Test
    public void twoGroupsDeletedInTurnLeaveNoGapInTheOrder() throws Exception {
        // Four groups indexed 1 to 4, so each delete should lower the index of the groups after
        // it.
        String[] names = {"Engines", "Gears", "Looms", "Pumps"};
        for (int i = 0; i < names.length; i++) {
            ContentValues v = new ContentValues();
            v.put("group_name", names[i]);
            v.put("group_index", i + 1);
            app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, v);
        }
        ContactsGroupActivity groups = Robolectric.buildActivity(ContactsGroupActivity.class).setup().get();
        settle();
        ListView list = groups.findViewById(R.id.lv_group);
        deleteGroup(list, "Gears");
        // Gears held index 2, so Pumps should drop from 4 to 3; up to 150 settles for that.
        for (int i = 0; i < 150 && groupIndex("Pumps") != 3; i++) {
            settle();
        }
        deleteGroup(list, "Looms");
        // After Looms goes too, Pumps should be at 2.
        for (int i = 0; i < 150 && groupIndex("Pumps") != 2; i++) {
            settle();
        }
        assertEquals(2, groupIndex("Pumps"));
        // The deletes' tasks send the new order after the rows change; a later launch must not get it.
        CountDownLatch tasksDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so this countdown runs only after every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        assertTrue(tasksDone.await(30, TimeUnit.SECONDS));
    }

    /** Long-presses the group's row, picks Delete and confirms. */
    private static void deleteGroup(ListView list, String name) throws InterruptedException {
        // Starts below row 0 and moves on until a row's first TextView starts with the name.
        int row = 1;
        while (!find(list.getAdapter().getView(row, null, list), TextView.class).getText().toString().startsWith(name)) {
            row++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getAdapter().getItemId(row));
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The group's index, or -1 when no row has that name.
     */
    private int groupIndex(String name) {
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                new String[]{"group_index"}, "group_name=?", new String[]{name}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /**
     * The Babbage card's note is the only place the word Jacquard appears.
     */
    @Test
    public void searchAlsoFindsACardByTheTextOfItsNote() throws Exception {
        long babbage = insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        ContentValues note = new ContentValues();
        note.put("contact_id", babbage);
        note.put("note_type", "NormalNotes");
        // Note content is stored as a JSON array of typed parts; the search must match text inside
        // it.
        note.put("data8", "[{\"Type\":0,\"Content\":\"lent the Jacquard cards\"}]");
        app.getContentResolver().insert(NotesContract.notesUri, note);
        ListView list = search("Jacquard");
        assertEquals(1, list.getAdapter().getCount());
        // The one result's item id is the noted card.
        assertEquals(babbage, list.getAdapter().getItemId(0));
    }

    /**
     * Fills the latest dialog's first EditText, confirms and settles.
     */
    private static void answerNameDialog(String name) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the view that shows the text, or the nearest of its parents that takes taps. */
    static void clickText(View root, String text) {
        // Uses the first match; with no match, get(0) throws IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // Climbs up while the view has no click listener; at the root it stops and clicks whatever
        // it has reached.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The first EditText under view, or null.
     */
    public static EditText findEditText(View view) {
        return find(view, EditText.class);
    }

    /**
     * Depth-first search in pre-order: the view itself first, then each child's subtree in order.
     * Returns the first match, or null when none is found.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Only a ViewGroup has children; for any other view the loop does not run.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The name of the one group that is not deleted, or null, once it is the expected one: a group
     * change waits behind the previous one's group order request, which times out here.
     */
    private String awaitGroupName(String expected) throws InterruptedException {
        // Up to 150 settles, about 45 s of real time, stopping as soon as the name matches.
        for (int i = 0; i < 150 && !TextUtils.equals(expected, groupName()); i++) {
            settle();
        }
        return groupName();
    }

    /**
     * The first group with sync_state other than 2, or null when there is none.
     */
    private String groupName() {
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                new String[]{"group_name"}, "sync_state!=2", null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
