/*
 * Runs my card's edit and profile screens under Robolectric against a local card server, checking
 * both the JSON the server receives and the provider rows left afterwards. Each test seeds a card
 * through myCard, opens a screen with that card's id, drives its widgets and saves. The save
 * helpers then poll until the screen finishes or a condition holds. The server field holds the
 * state shared between the sign-in step, the polling loop and the assertions, so serveUntil works
 * only after signInToTheCardServer has set it. The static helpers read single columns back out of
 * the provider.
 */
package com.pelrofen.camcard.mycard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.ImageProcessFragment;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.chat.LocalChannelServer;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.FrameCallback;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.LoginAccountActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Editing my card's name and other info: the card changes only once the card server has taken the edit. */
@RunWith(RobolectricTestRunner.class)
public class EditCardNameActivityTest {
    /**
     * Stays null in tests that never call signInToTheCardServer; those tests poll the looper
     * themselves, because serveUntil dereferences this field.
     */
    LocalChannelServer server;

    @After
    public void tearDown() throws Exception {
        // The null check covers the tests that run without a card server, such as the failed-edit
        // and synced-avatar cases.
        if (server != null) {
            server.close();
        }
    }

    /**
     * Inserts a bare card row whose id comes from the URI returned by insert, then one name row
     * (content_mimetype 1) with data1 as the full name, data2 as the given name and data3 as the
     * family name. The assertions read these back: editing the first name to "Anna" changes data2
     * and leaves data3 "Lee".
     */
    static long myCard(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put("created_date", 1000L);
        long cardId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 1);
        values.put("data1", "Ann Lee");
        values.put("data2", "Ann");
        values.put("data3", "Lee");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        return cardId;
    }

    /**
     * Reads one column of the card's name row through the per-card PERSON_URI. Callers rely on
     * myCard having inserted that row, since the result of moveToFirst is not checked before
     * getString.
     */
    static String name(ContentResolver resolver, long cardId, String column) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[] {column}, "content_mimetype=1", null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Signed in, with this machine as the session's API and card server (MAPI TCP). */
    void signInToTheCardServer() throws Exception {
        // the card server of the CamCardTS channel: signs the client in and takes card edits (api 4201 and the others)
        server = new LocalChannelServer((identity, message) -> null);
        // Done before the address is appended, so the session is set by the time the user info
        // points at this server.
        LocalChannelServer.session("7");
        // Registers the local server's address as the MAPI TCP endpoint on the signed-in user
        // info. Screens opened after this point reach this server when they open the card channel.
        TianShuAPI.getUserInfo().appendMAPITCP(server.address());
    }

    /** Saves from the menu and waits for the screen to close. */
    void save(Activity activity) throws Exception {
        // Returns only once the screen finishes. On a save the server refuses, the wait runs its
        // full bound, so the caller's isFinishing assertion is what reports the failure.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        serveUntil(activity::isFinishing);
    }

    /** Runs the main looper, and the card channel when the app asks for it, until done. */
    void serveUntil(BooleanSupplier done) throws Exception {
        // the save asks for the card channel; the message service runs it here
        for (int i = 0; i < 2500 && !done.getAsBoolean(); i++) {
            // Each round sleeps 20 ms so background threads can progress, runs the work posted to
            // the main thread, then hands queued channel commands to the server. The bound is 2500
            // rounds, about 50 seconds. The loop ends silently on timeout, so every caller asserts
            // afterwards.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            server.deliverChannelCommands();
        }
    }

    @Test
    public void theCardServerTakesTheEditedNameAndMyCardKeepsIt() throws Exception {
        // Signs in before the screen is built, so the card server's address is already set when
        // the save opens the channel.
        signInToTheCardServer();
        Application app = RuntimeEnvironment.getApplication();
        long cardId = myCard(app.getContentResolver());

        // The "contact_id" extra tells the screen which card's name row to load and edit.
        Intent intent = new Intent(app, EditCardNameActivity.class).putExtra("contact_id", cardId);
        EditCardNameActivity activity = Robolectric.buildActivity(EditCardNameActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.box_first_name)).setText("Anna");
        save(activity);

        // Takes the 4201 message the server received as JSON; the save has already finished at
        // this point, so the message is present.
        JSONObject edit = server.next("4201");
        // the name goes as family, given, middle, prefix, suffix
        assertEquals("Anna", edit.getJSONArray("name").getJSONObject(0).getJSONArray("VALUE").getString(1));
        assertTrue(activity.isFinishing());
        // Only the changed part moves: data2 becomes "Anna" while data3 keeps "Lee", because
        // myCard stored the parts in separate columns.
        assertEquals("Anna", name(app.getContentResolver(), cardId, "data2"));
        assertEquals("Lee", name(app.getContentResolver(), cardId, "data3"));
    }


    /** Saving my birthday and hometown changes their rows alone: my name stays. */
    @Test
    public void savedOtherInfoChangesOnlyItsOwnRows() throws Exception {
        signInToTheCardServer();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long cardId = myCard(resolver);
        ContentValues values = new ContentValues();
        values.put("contact_id", cardId);
        // A birthday row (mimetype 11) with its date in data1.
        values.put("content_mimetype", 11);
        values.put("data1", "1990-01-02");
        values.put("data2", 3);
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        // The same ContentValues is reused, so the mimetype 24 row also carries data1 "1990-01-02"
        // and data2 3 from the birthday row, besides its own data5, data6 and data9.
        values.put("content_mimetype", 24);
        values.put("data5", "Kent");
        values.put("data6", "Dover");
        values.put("data9", "1");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCardOtherInfoActivity.class).putExtra("contact_id", cardId);
        EditCardOtherInfoActivity activity = Robolectric.buildActivity(EditCardOtherInfoActivity.class, intent).setup().get();
        // Shows that the screen loaded data1 of the birthday row before saving.
        assertEquals("1990-01-02", ((TextView) activity.findViewById(R.id.btn_birthday)).getText().toString());
        save(activity);

        assertTrue(activity.isFinishing());
        // The name row's data1 and data2 still read "Ann Lee" and "Ann", so saving other info
        // rewrote only the rows of mimetype 11 and 24.
        assertEquals("Ann Lee", name(resolver, cardId, "data1"));
        assertEquals("Ann", name(resolver, cardId, "data2"));
    }

    /** A birthday cleared on my other info and saved leaves my card too. */
    @Test
    public void aClearedBirthdayLeavesMyCard() throws Exception {
        signInToTheCardServer();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long cardId = myCard(resolver);
        ContentValues values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 11);
        values.put("data1", "1990-01-02");
        values.put("data2", 3);
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCardOtherInfoActivity.class).putExtra("contact_id", cardId);
        EditCardOtherInfoActivity activity = Robolectric.buildActivity(EditCardOtherInfoActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.btn_birthday)).setText("");
        save(activity);

        // An empty birthday array in the 4201 message tells the server the birthday is gone.
        assertEquals(0, server.next("4201").getJSONArray("birthday").length());
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[] {"data1"}, "content_mimetype=11", null, null)) {
            // Zero rows of mimetype 11 means the save deleted the local birthday row rather than
            // keeping an empty one.
            assertEquals(0, c.getCount());
        }
    }

    /** A gender picked on my other info, with no hometown yet, goes to the card server and my card keeps it. */
    @Test
    public void aPickedGenderWithNoHometownStaysOnMyCard() throws Exception {
        signInToTheCardServer();
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        long cardId = myCard(app.getContentResolver());
        MeProfileFragmentTest.signIn(app, cardId);

        Intent intent = new Intent(app, EditCardOtherInfoActivity.class).putExtra("contact_id", cardId);
        EditCardOtherInfoActivity activity = Robolectric.buildActivity(EditCardOtherInfoActivity.class, intent).setup().get();
        // Tapping the gender field opens a list dialog; the test takes it as the latest dialog
        // shown.
        activity.findViewById(R.id.tv_sex).performClick();
        android.widget.ListView genders = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Picks list position 1, which the assertions below expect to go out and be stored as "F".
        genders.performItemClick(genders.getChildAt(1), 1, 1);
        save(activity);

        // The key is spelled "gendor" in the message as the server receives it.
        assertEquals("F", server.next("4201").getString("gendor"));
        // myCard inserts no mimetype 24 row, so the row read here was created by the save, with
        // the gender in data9. That matches the data9 values the other tests seed into mimetype 24
        // rows.
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[] {"data9"}, "content_mimetype=24", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("F", c.getString(0));
        }
    }

    /** My avatar kept as a synced picture file shows on my profile in place of the add-avatar placeholder. */
    @Test
    public void mySyncedAvatarShowsOnMyProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long cardId = myCard(app.getContentResolver());
        // Writes a picture file named avatar-ann.jpg into the sync images directory.
        File picture = CardImages.write(new File(PathConstants.syncImgsDir, "avatar-ann.jpg"), "Ann");
        ContentValues values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 15);
        // The row stores only the file's name in data4, not its path.
        values.put("data4", picture.getName());
        app.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

        Intent intent = new Intent(app, ProfileDetailInfoFragment.Activity.class).putExtra("contact_id", cardId);
        ProfileDetailInfoFragment.Activity profile = Robolectric.buildActivity(ProfileDetailInfoFragment.Activity.class, intent).setup().get();
        ImageView avatar = profile.findViewById(R.id.img_my_avatar);
        // a picture decoded from the file, not a drawable resource
        for (int i = 0; i < 500 && shadowOf(avatar.getDrawable()).getCreatedFromResId() != -1; i++) {
            // The placeholder is a drawable created from a resource id. A picture decoded from the
            // file reports -1, so the loop ends once that swap happens or after 500 rounds of 20
            // ms (about 10 seconds).
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /** A nickname typed on my other info goes to the card server, and my card keeps it. */
    @Test
    public void aSavedNicknameGoesToTheServerAndMyCardKeepsIt() throws Exception {
        signInToTheCardServer();
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        long cardId = myCard(app.getContentResolver());
        MeProfileFragmentTest.signIn(app, cardId);

        Intent intent = new Intent(app, EditCardOtherInfoActivity.class).putExtra("contact_id", cardId);
        EditCardOtherInfoActivity activity = Robolectric.buildActivity(EditCardOtherInfoActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.edt_nick_name)).setText("Annie");
        save(activity);

        // The nickname goes as an array of objects, each holding the text under VALUE.
        assertEquals("Annie", server.next("4201").getJSONArray("nickname").getJSONObject(0).getString("VALUE"));
        // The local copy is a mimetype 9 row with the nickname in data1.
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[] {"data1"}, "content_mimetype=9", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Annie", c.getString(0));
        }
    }

    /** My profile's card check asks the card server off the main thread, so the card channel comes up and the check is taken. */
    @Test
    public void theCardCheckOnMyProfileIsTakenByTheCardServer() throws Exception {
        signInToTheCardServer();
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        long cardId = myCard(app.getContentResolver());
        MeProfileFragmentTest.signIn(app, cardId);

        Intent intent = new Intent(app, ProfileDetailInfoFragment.Activity.class).putExtra("contact_id", cardId);
        ProfileDetailInfoFragment.Activity profile = Robolectric.buildActivity(ProfileDetailInfoFragment.Activity.class, intent).setup().get();
        // The card check is started from the profile, with the card server already signed in.
        profile.findViewById(R.id.btn_cloud_check).performClick();
        String sent = profile.getString(R.string.c_edit_contact_toast_cmt_ccheck_success);
        String failed = profile.getString(R.string.c_edit_contact_toast_cmt_ccheck_fail);
        // Waiting for either toast lets a failure end the wait early, instead of running the whole
        // 50 seconds. The next line then tells which toast it was.
        serveUntil(() -> ShadowToast.showedToast(sent) || ShadowToast.showedToast(failed));

        assertTrue(ShadowToast.showedToast(sent));
        // A 4211 message reaching the server proves the check was sent over the card channel.
        assertTrue(server.next("4211") != null);
    }

    /** A company entry of my card opens with its fields, and saving it changes that entry alone. */
    @Test
    public void anEditedCompanyChangesOnlyItsOwnRow() throws Exception {
        signInToTheCardServer();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long cardId = myCard(resolver);
        ContentValues values = new ContentValues();
        values.put("contact_id", cardId);
        // A company row (mimetype 4) with the company in data6 and the title in data4; data8 and
        // data16 are set as well.
        values.put("content_mimetype", 4);
        values.put("data6", "Northwind Traders");
        values.put("data4", "Buyer");
        values.put("data8", "u1");
        values.put("data16", 2);
        // The row id is kept so the screen can open exactly this entry through EXTRA_ROW_ID, and
        // the check can read it back.
        long row = ContentUris.parseId(resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCardCompanyActivity.class).putExtra("EXTRA_ROW_ID", row);
        EditCardCompanyActivity activity = Robolectric.buildActivity(EditCardCompanyActivity.class, intent).setup().get();
        // Confirms the screen loaded data6 of that row into the company field.
        assertEquals("Northwind Traders", ((TextView) activity.findViewById(R.id.actv_company)).getText().toString());
        ((TextView) activity.findViewById(R.id.edt_title)).setText("Chief Buyer");
        save(activity);

        assertTrue(activity.isFinishing());
        // The name row keeps "Ann Lee", showing the save touched only the company row.
        assertEquals("Ann Lee", name(resolver, cardId, "data1"));
        // Reads the company row directly by its id, so the check does not depend on any per-card
        // query.
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, row),
                new String[] {"data4"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Chief Buyer", c.getString(0));
        }
    }

    /** The industry chosen on my card's profile changes the profile row alone. */
    @Test
    public void aChosenIndustryChangesOnlyTheProfileRow() throws Exception {
        signInToTheCardServer();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long cardId = myCard(resolver);
        ContentValues values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 24);
        // The profile row (mimetype 24) holds the industry code in data2; the profile helper reads
        // it back.
        values.put("data2", "10");
        values.put("data9", "1");
        long row = ContentUris.parseId(resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values));

        // opened as a new card's save leads there (CardSaveTask), with its Save action
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailInfoFragment.Activity.class)
                .putExtra("contact_id", cardId).putExtra("IS_NEED_SHOW_SAVE_MENU", true);
        // The activity is made visible so its layout is attached; the looper is then idled to run
        // the load it posts.
        ProfileDetailInfoFragment.Activity activity = Robolectric.buildActivity(ProfileDetailInfoFragment.Activity.class, intent).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the profile row has loaded once its gender shows
        android.view.ViewGroup otherInfo = activity.findViewById(R.id.panel_other_info);
        serveUntil(() -> otherInfo.getChildCount() > 0);
        // Tapping the industry panel starts the picker. Its result is handed straight back with
        // code "12", as ChooseIndustryActivity would return, without running the picker itself.
        activity.findViewById(R.id.panel_industry).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_INDUSTYR_CODE", "12"));
        // The profile writes the code in the background, so the test polls until data2 of the
        // seeded row reads "12".
        serveUntil(() -> "12".equals(profile(resolver, row)));

        assertEquals("12", profile(resolver, row));
        // The name row's data2 still reads "Ann", so only the profile row changed.
        assertEquals("Ann", name(resolver, cardId, "data2"));
        // The Save action exists because the intent carried IS_NEED_SHOW_SAVE_MENU. Tapping it
        // finishes the screen.
        activity.findViewById(R.id.save_background).performClick();
        assertTrue(activity.isFinishing());
    }

    /** An education added to my card goes to the card server with the degree picked from its list, and my profile lists it. */
    @Test
    public void anAddedEducationGoesWithItsDegreeAndShowsOnMyProfile() throws Exception {
        signInToTheCardServer();
        com.pelrofen.camcard.BcrApplication app = (com.pelrofen.camcard.BcrApplication) RuntimeEnvironment.getApplication();
        long cardId = myCard(app.getContentResolver());
        com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest.signIn(app, cardId);

        // Built with no intent extras, so the screen starts on a new, empty education entry.
        EditCardEducationActivity activity = Robolectric.buildActivity(EditCardEducationActivity.class).setup().get();
        // saved empty, the screen names the fields it needs, in words that read right for two
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // With both required fields empty, the toast names them in one list and no message goes to
        // the server.
        assertEquals("Required: School, Degree", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.actv_school)).setText("Tech Uni");
        activity.findViewById(R.id.tv_degree).performClick();
        androidx.appcompat.app.AlertDialog degrees = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // List position 5 shows as "Bachelor's degree" and is sent as degree "6".
        shadowOf(degrees.getListView()).performItemClick(5);
        assertEquals("Bachelor's degree", ((TextView) activity.findViewById(R.id.tv_degree)).getText().toString());
        save(activity);

        // Education goes to the server as a 4203 message, not with the 4201 card edit.
        JSONObject education = server.next("4203");
        assertEquals("Tech Uni", education.getString("academy"));
        assertEquals("6", education.getString("degree"));
        Intent intent = new Intent(app, ProfileDetailInfoFragment.Activity.class).putExtra("contact_id", cardId);
        ProfileDetailInfoFragment.Activity profile = Robolectric.buildActivity(ProfileDetailInfoFragment.Activity.class, intent).setup().get();
        android.view.ViewGroup educations = profile.findViewById(R.id.panel_education_list);
        // The profile fills its education list after loading, so the test waits for the first row.
        serveUntil(() -> educations.getChildCount() > 0);
        // The stored code "6" is shown again as "Bachelor's degree" in the row's detail2 field.
        assertEquals("Bachelor's degree", ((TextView) educations.getChildAt(0).findViewById(R.id.detail2)).getText().toString());
    }

    /** A link added to my contact info keeps its kind: the card server gets it, and my profile names it. */
    @Test
    public void anAddedLinkShowsItsKindOnMyProfile() throws Exception {
        signInToTheCardServer();
        com.pelrofen.camcard.BcrApplication app = (com.pelrofen.camcard.BcrApplication) RuntimeEnvironment.getApplication();
        // A card seeded with a name, a phone and a company, so the contact screen has existing
        // rows to show.
        long cardId = com.pelrofen.camcard.cardholder.CardHolderJobsTest.insertCard(app, "Ann", "Lee", "+1 555 0100", "Acme");
        com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest.signIn(app, cardId);

        Intent intent = new Intent(app, EditCardContactActivity.class).putExtra("contact_id", cardId);
        EditCardContactActivity activity = Robolectric.buildActivity(EditCardContactActivity.class, intent).setup().get();
        activity.findViewById(R.id.more_field_title).performClick();
        android.widget.ListView kinds = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // The kind is found by its label rather than by position, so the test does not depend on
        // the list's order.
        for (int i = 0; i < kinds.getCount(); i++) {
            if ("LinkedIn".equals(kinds.getItemAtPosition(i))) {
                shadowOf(kinds).performItemClick(i);
            }
        }
        // Types the link's address into the text field inside the added row.
        com.pelrofen.camcard.cardholder.CardHolderJobsTest.findEditText(activity.findViewById(R.id.more_field)).setText("https://in.example/ann");
        save(activity);

        // Contact info goes as a 4202 message, with the kind as an upper-case label ("LINKEDIN")
        // while the profile shows "LinkedIn".
        assertEquals("LINKEDIN", server.next("4202").getJSONArray("link").getJSONObject(0).getString("LABEL"));
        intent = new Intent(app, ProfileDetailInfoFragment.Activity.class).putExtra("contact_id", cardId);
        ProfileDetailInfoFragment.Activity profile = Robolectric.buildActivity(ProfileDetailInfoFragment.Activity.class, intent).setup().get();
        android.view.ViewGroup rows = profile.findViewById(R.id.panel_contactinfo_list);
        // the phone, the empty e-mail and address rows, the link
        serveUntil(() -> rows.getChildCount() == 4);
        // Index 3 is the link, after the phone and the two empty rows counted above.
        assertEquals("LinkedIn", ((TextView) rows.getChildAt(3).findViewById(R.id.labelTextView)).getText().toString());
    }

    /**
     * My profile's Add the card's front picture: the camera takes the card, the picture is read and trimmed,
     * the card server takes it, and my card keeps it as its front picture.
     */
    @Test
    public void aCardPictureTakenOnMyProfileBecomesMyCardsFront() throws Exception {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        long cardId = myCard(app.getContentResolver());
        MeProfileFragmentTest.signIn(app, cardId);
        // the sync API takes the picture and names it
        HttpServer uploads = LoginAccountActivityTest.startUserApi(new CopyOnWriteArrayList<>(), exchange -> "{\"url\":\"front1.jpg\"}");
        // The finally block stops the HTTP server even when an assertion fails partway through.
        try {
            signInToTheCardServer();
            // Points the sync API at the local HTTP server's port, so the picture upload reaches
            // it.
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + uploads.getAddress().getPort());
            // Camera and storage permissions are granted and external storage is reported as
            // mounted before the profile is opened.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Intent intent = new Intent(app, ProfileDetailInfoFragment.Activity.class).putExtra("contact_id", cardId);
            ProfileDetailInfoFragment.Activity profile = Robolectric.buildActivity(ProfileDetailInfoFragment.Activity.class, intent).setup().get();
            profile.findViewById(R.id.ll_add_front_image).performClick();

            ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
            // The camera class is loaded from the started intent's component. Whichever
            // CameraActivity subclass the profile picked is the one built and run.
            CameraActivity capture = Robolectric.buildActivity(Class.forName(camera.intent.getComponent().getClassName())
                    .asSubclass(CameraActivity.class), camera.intent).setup().get();
            // the camera's More opens its options
            capture.onClickSetting(capture.getWindow().getDecorView());
            assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
            // Writes a card image to the cache directory and reads its bytes.
            byte[] card = Files.readAllBytes(CardImages.write(new File(app.getExternalCacheDir(), "ann.jpg"), CardImages.ADA).toPath());
            ((FrameCallback) capture.getSupportFragmentManager().findFragmentById(R.id.extra_content_panel)).onPreviewFrame(card, 900, 505);
            // The camera's result code and intent are delivered back to the profile, which then
            // starts the next step.
            shadowOf(profile).receiveResult(camera.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
            // the picture is read, then trimmed, each step answering the profile
            for (Class<? extends Activity> step : List.of(ViewImageActivity.class, ImageProcessFragment.Activity.class)) {
                // The profile must start the reading screen and then the trimming screen, in that
                // order; each one runs until it finishes, and its result is passed back before the
                // next is expected.
                ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
                assertEquals(step.getName(), started.intent.getComponent().getClassName());
                Activity screen = Robolectric.buildActivity(step, started.intent).setup().get();
                serveUntil(screen::isFinishing);
                shadowOf(profile).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }

            // A one-element array lets the polling lambda store the path it found for the checks
            // after the loop.
            String[] front = new String[1];
            // Waits until a front-picture row (mimetype 12) exists for the card.
            serveUntil(() -> (front[0] = cardPicture(app.getContentResolver(), cardId)) != null);
            assertEquals("front1.jpg", server.next("4201").getJSONArray("cardphoto").getString(0));
            // The stored path must point to a file that is not empty.
            assertTrue(new File(front[0]).length() > 0);
        } finally {
            uploads.stop(0);
        }
    }

    /**
     * Returns data1 of the card's first mimetype 12 row, or null when there is none, so it can
     * serve as a polling condition.
     */
    static String cardPicture(ContentResolver resolver, long cardId) {
        try (Cursor c = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[] {"data1"},
                "content_mimetype=12 AND contact_id=" + cardId, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Returns data2 of one data row by its id, or null when the row is absent.
     */
    static String profile(ContentResolver resolver, long row) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, row),
                new String[] {"data2"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void anEditTheServerDidNotTakeLeavesMyCardAsItWas() throws Exception {
        // No card server is set up here, so the save cannot be taken. The test polls the looper
        // itself, because serveUntil needs the server.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long cardId = myCard(resolver);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCardNameActivity.class).putExtra("contact_id", cardId);
        EditCardNameActivity activity = Robolectric.buildActivity(EditCardNameActivity.class, intent).setup().get();
        // Confirms the name loaded from the card before it is changed.
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.box_first_name)).getText().toString());
        ((TextView) activity.findViewById(R.id.box_first_name)).setText("Anna");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        String failed = activity.getString(R.string.cc_632_submit_failed);
        // the card channel is given three seconds to come up before the edit is sent
        for (int i = 0; i < 2000 && !ShadowToast.showedToast(failed); i++) {
            // Runs up to 2000 rounds of 20 ms, about 40 seconds, waiting for the failure toast.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ShadowToast.showedToast(failed));
        // data1 still reads "Ann Lee", so the refused edit left the card as it was.
        assertEquals("Ann Lee", name(resolver, cardId, "data1"));
    }
}
