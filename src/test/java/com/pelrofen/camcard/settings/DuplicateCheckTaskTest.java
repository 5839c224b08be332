package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The duplicate check finds two cards of one person and raises the red dot; the merge screen, or a group's detail screen, merges them (a company within the other's goes). */
@RunWith(RobolectricTestRunner.class)
public class DuplicateCheckTaskTest {

    private static void card(ContentResolver resolver, String name, String phone, String company, String street, String nickname) {
        ContentValues card = new ContentValues();
        card.put("recognize_state", 4);
        // two cards saved in the same millisecond: the same stamp, on purpose
        card.put("last_modified_time", 1700000000000L);
        long id = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card));
        String[][] data = {{"1", name}, {"2", phone}};
        for (String[] row : data) {
            ContentValues v = new ContentValues();
            v.put("content_mimetype", Integer.parseInt(row[0]));
            v.put("data1", row[1]);
            if (row[0].equals("1")) {
                v.put("data2", name.split(" ")[0]);
                v.put("data3", name.split(" ")[1]);
            }
            resolver.insert(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id), v);
        }
        if (company != null) {
            // a company and department with no job title
            ContentValues v = new ContentValues();
            v.put("content_mimetype", 4);
            v.put("data6", company);
            v.put("data4", "Sales");
            resolver.insert(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id), v);
            // the same IM account, and the same street typed with other spacing
            v = new ContentValues();
            v.put("content_mimetype", 6);
            v.put("data1", "ann.vexley");
            v.put("data2", 6);
            resolver.insert(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id), v);
            v = new ContentValues();
            v.put("content_mimetype", 3);
            v.put("data2", 2);
            v.put("data4", street);
            v.put("data6", "London");
            resolver.insert(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id), v);
        }
        if (nickname != null) {
            ContentValues v = new ContentValues();
            v.put("content_mimetype", 9);
            v.put("data1", nickname);
            resolver.insert(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id), v);
        }
        ContentValues note = new ContentValues();
        note.put("contact_id", id);
        note.put("time", System.currentTimeMillis());
        note.put("data1", "call " + phone);
        resolver.insert(NotesContract.notesUri, note);
    }

    private static int cardCount(ContentResolver resolver) {
        try (android.database.Cursor c = resolver.query(ProviderSyncHelper.CardsColumns.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The cards that hold the name (the host's provider may keep other tests' cards). */
    private static int cards(ContentResolver resolver, String name) {
        try (android.database.Cursor c = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"contact_id"}, "content_mimetype=1 AND data1=?", new String[] {name}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theMergeScreenMergesTwoSameCardsIntoOne() throws Exception {
        inTheAppsOwnCardDatabase(false);
    }

    @Test
    public void aGroupOpenedOnItsDetailScreenMergesThere() throws Exception {
        inTheAppsOwnCardDatabase(true);
    }

    /** Of two cards, one with a front and a back picture and one with a back picture alone, the detail screen shows each picture once. */
    @Test
    public void theDetailScreenShowsEachBackPictureOnce() throws Exception {
        android.view.ViewGroup shown = cardPictures(new String[][] {{"12", "/a_front.jpg", "13", "/a_back.jpg"}, {"13", "/b_back.jpg"}});
        java.util.List<Object> paths = new java.util.ArrayList<>();
        for (int i = 0; i < shown.getChildCount(); i++) {
            paths.add(shown.getChildAt(i).findViewById(com.pelrofen.BCRLite.R.id.iv_card_view).getTag());
        }
        assertEquals(java.util.Arrays.asList("/a_front.jpg", "/a_back.jpg", "/b_back.jpg"), paths);
    }

    /** A back picture alone listed first: each shown back picture stands for its own card's picture, as the merge takes it. */
    @Test
    public void eachShownBackPictureIsItsOwnCardsPicture() throws Exception {
        android.view.ViewGroup shown = cardPictures(new String[][] {{"13", "/b_back.jpg"}, {"12", "/a_front.jpg", "13", "/a_back.jpg"}});
        for (int i = 0; i < shown.getChildCount(); i++) {
            android.view.View card = shown.getChildAt(i);
            Object item = card.findViewById(com.pelrofen.BCRLite.R.id.ll_card_tag_layout).getTag();
            assertEquals(card.findViewById(com.pelrofen.BCRLite.R.id.iv_card_view).getTag(), ((MergerContactDetailActivity.ContactItem) item).value);
        }
    }

    /** The merge list shown again after its screen closed while a row was loading still fills its rows. */
    @Test
    public void rowsLoadAfterTheScreenClosedWhileARowLoaded() throws Exception {
        // a new process's loader, not the one an earlier test's merge screen still uses
        java.lang.reflect.Field shared = com.pelrofen.util.PhoneAndCompanyLoader.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        com.pelrofen.util.PhoneAndCompanyLoader loader = com.pelrofen.util.PhoneAndCompanyLoader.getInstance(new android.os.Handler(android.os.Looper.getMainLooper()));
        java.util.List<Integer> bound = new java.util.ArrayList<>();
        loadRow(loader, 1, bound);
        loader.release();
        for (int i = 0; i < 100 && bound.isEmpty(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Thread.sleep(200);
        loadRow(loader, 2, bound);
        for (int i = 0; i < 60 && !bound.contains(2); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(bound.contains(2));
    }

    private static void loadRow(com.pelrofen.util.PhoneAndCompanyLoader loader, int id, java.util.List<Integer> bound) {
        Application app = RuntimeEnvironment.getApplication();
        android.widget.TextView view = new android.widget.TextView(app);
        view.setTag((long) id);
        java.util.Map<Long, com.pelrofen.nativelib.ContactMerger.MergerResultItem> results = new java.util.HashMap<>();
        results.put((long) id, new com.pelrofen.nativelib.ContactMerger.MergerResultItem());
        loader.loadContactInfo(app, view, view, new android.widget.ImageView(app), view, view, null, view, view, id, id, results, null,
                (t, s, p, n, c, u, r, o, phone, company, name, photo, position) -> bound.add(position));
    }

    /** The picture panel of the merge detail screen for new cards with these pictures (mimetype, path, ...). */
    private static android.view.ViewGroup cardPictures(String[][] pictures) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        java.util.ArrayList<Integer> ids = new java.util.ArrayList<>();
        for (String[] card : pictures) {
            int id = (int) ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, new ContentValues()));
            ids.add(id);
            for (int i = 0; i < card.length; i += 2) {
                ContentValues v = new ContentValues();
                v.put("content_mimetype", Integer.parseInt(card[i]));
                v.put("data1", card[i + 1]);
                v.put("data2", card[i + 1]);
                resolver.insert(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id), v);
            }
        }
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), MergerContactDetailActivity.class)
                .putIntegerArrayListExtra("EXTAR_DUPLICATE_IDS", ids);
        MergerContactDetailActivity detail = org.robolectric.Robolectric.buildActivity(MergerContactDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && detail.contentLayout.getChildCount() == 0; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return detail.contentLayout.getChildAt(0).findViewById(com.pelrofen.BCRLite.R.id.ll_content);
    }

    /** Finds and merges in this app's own card database, as on a device (the host keeps the shared helper of an earlier test's app). */
    private static void inTheAppsOwnCardDatabase(boolean onDetail) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field shared = ContactsDatabaseHelper.class.getDeclaredField("instance");
        shared.setAccessible(true);
        Object kept = shared.get(null);
        shared.set(null, null);
        CamCardProvider.dbHelper = ContactsDatabaseHelper.getInstance(app);
        try {
            findAndMerge(app, app.getContentResolver(), onDetail);
        } finally {
            shared.set(null, kept);
            CamCardProvider.dbHelper = (ContactsDatabaseHelper) kept;
        }
    }

    private static void findAndMerge(Application app, ContentResolver resolver, boolean onDetail) throws Exception {
        card(resolver, "Ann Vexley", "+44 20 7946 0001", "Zeta", "12 Quay Road", "Annie");
        card(resolver, "Ann Vexley", "020 7946 0001", "Zeta Ltd", "12 QuayRoad", null);
        card(resolver, "Bob Stone", "+44 20 7946 0002", null, null, null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long account = ((BcrApplication) app).getCurrentAccountId();
        new DuplicateCheckTask(app, prefs, 0, account, 0L).run();
        assertTrue(prefs.getBoolean("KEY_NEED_SHOW_DUPLICATE_RED_DOT" + account, false));
        assertEquals(1, prefs.getInt("KEY_CHECK_DUPLICATE_TIMES", 0));
        // the assistant tells of the one group in words that read right for one
        try (android.database.Cursor c = resolver.query(com.pelrofen.camcard.provider.CardContract.Notify.CONTENT_URI,
                new String[] {"content"}, "type=1051", null, "_id DESC")) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0), c.getString(0).contains("Groups of duplicate cards found: 1. Tap to merge them."));
        }

        MergeContactActivity activity = org.robolectric.Robolectric.buildActivity(MergeContactActivity.class).setup().get();
        for (int i = 0; i < 500 && activity.listAdapter == null; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(activity.normalGroups.size() >= 1);
        if (onDetail) {
            // the group's merge button opens its detail screen, whose merge button merges it
            activity.listAdapter.getView(0, null, activity.listView).findViewById(com.pelrofen.BCRLite.R.id.tv_merge).performClick();
            android.content.Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            MergerContactDetailActivity detail = org.robolectric.Robolectric.buildActivity(MergerContactDetailActivity.class, intent).setup().get();
            for (int i = 0; i < 100 && detail.mergeData == null; i++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // the loaded group shows its names, companies and phones to choose from
            assertTrue(detail.contentLayout.getChildCount() > 0);
            detail.findViewById(com.pelrofen.BCRLite.R.id.ll_merge).performClick();
        } else {
            activity.findViewById(com.pelrofen.BCRLite.R.id.bt_merge).performClick();
        }
        // the merge runs on the screen's workers: wait until the two cards are one
        for (int i = 0; i < 1000 && cardCount(resolver) > 2; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, cardCount(resolver));
        if (!onDetail) {
            android.widget.TextView merged = activity.findViewById(com.pelrofen.BCRLite.R.id.tv_have_merged_cards);
            for (int i = 0; i < 200 && merged.getText().length() == 0; i++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals("Groups of identical cards merged: 1", merged.getText().toString());
        }
        assertEquals(1, cards(resolver, "Bob Stone"));
        assertEquals(1, cards(resolver, "Ann Vexley"));
        // of the two companies, the one that the other is part of stays
        try (android.database.Cursor c = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data6"}, "content_mimetype=4 AND data6 LIKE 'Zeta%'", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Zeta Ltd", c.getString(0));
        }
        // one IM account, of the two spellings of the street the later card's (the stamps tie), and the first card's nickname
        try (android.database.Cursor c = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data4", "data1"}, "content_mimetype IN (3, 6, 9)", null, "content_mimetype")) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("12 QuayRoad", c.getString(0));
            c.moveToLast();
            assertEquals("Annie", c.getString(1));
        }
        // the merged card keeps the notes of both
        try (android.database.Cursor c = resolver.query(NotesContract.notesUri, new String[] {"contact_id"}, "data1 IN (?, ?)",
                new String[] {"call +44 20 7946 0001", "call 020 7946 0001"}, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            long kept = c.getLong(0);
            c.moveToNext();
            assertEquals(kept, c.getLong(0));
        }
    }
}
