package com.pelrofen.camcard.cardexchange.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.CaptureFragment;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.camcard.chat.LocalChannelServer;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.mycard.TrimAndEnhanceConfirmActivity;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Creating my card: the card server takes the name, and my card is made and set as the account's own. */
@RunWith(RobolectricTestRunner.class)
public class FastCreateMyCardActivityTest {
    LocalChannelServer server;
    HttpServer syncApi;

    @After
    public void tearDown() throws Exception {
        if (syncApi != null) {
            syncApi.stop(0);
        }
        if (server != null) {
            server.close();
        }
    }

    /**
     * Signed in as ann@mail.example without a card yet: the card server (the channel) and the sync API,
     * which takes the card picture, are this machine.
     */
    void signInWithoutACard() throws Exception {
        server = new LocalChannelServer((identity, message) -> null);
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        MeProfileFragmentTest.signIn(app, -1);
        syncApi = LoginAccountActivityTest.startUserApi(new CopyOnWriteArrayList<>(), exchange -> "{\"url\":\"c1.jpg\"}");
        TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + syncApi.getAddress().getPort());
        TianShuAPI.getUserInfo().setUserID("7");
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        TianShuAPI.getUserInfo().appendMAPITCP(server.address());
        // the camera and storage allowed, and room for the card images
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("GUIDE_SECRETARY", true).commit();
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
    }

    /** "Scan your card" on the create screen opens the capture screen with what it sends. */
    BcrCaptureActivity scanYourCard(FastCreateMyCardActivity create) throws Exception {
        create.findViewById(R.id.rl_take_photo).performClick();
        return next(BcrCaptureActivity.class);
    }

    /**
     * Runs the main looper, and the card channel when the app asks for it, until the app starts a screen of
     * that type (the screens it started before pass by), and opens it with what it was sent.
     */
    <T extends Activity> T next(Class<T> type) throws Exception {
        for (int i = 0; i < 1500; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, next).setup().get();
            } else if (next == null) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                server.deliverChannelCommands();
            }
        }
        throw new AssertionError(type + " is not opened");
    }

    /** Use this picture on the confirm screen: my card is saved, and its profile is what opens next. */
    Intent useThisPicture() throws Exception {
        next(TrimAndEnhanceConfirmActivity.class).findViewById(R.id.btn_trim_confirm).performClick();
        return next(ProfileDetailInfoFragment.Activity.class).getIntent();
    }

    /** A card picture whose last recognised field is its mail. */
    static File faridsCard() throws Exception {
        return CardImages.write(new File(Environment.getExternalStorageDirectory(), "farid.jpg"),
                "Farid Haddad", "Buyer", "Tel: +961 1 555 0100", "farid@cedar.example.com");
    }

    static List<String> rows(ContentResolver resolver, long cardId, int mimetype) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[] {"data1"},
                "contact_id=" + cardId + " AND content_mimetype=" + mimetype, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    /**
     * As the app asks for a card at once after signing in, with the save menu: a card picture from the
     * gallery becomes my card with its recognised mail and the account's, and its profile offers Save.
     */
    @Test
    public void aCardPictureFromTheGalleryBecomesMyCardWithItsMailAndTheSaveMenu() throws Exception {
        signInWithoutACard();
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        LoginAccountFragment.startFastCreateMyCard(login, false, true);
        BcrCaptureActivity capture = scanYourCard(next(FastCreateMyCardActivity.class));

        // From the gallery: the picker answers one card picture
        capture.findViewById(R.id.btn_more).performClick();
        ArrayList<Image> chosen = new ArrayList<>();
        chosen.add(new Image(-1L, faridsCard().getAbsolutePath()));
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result_selected_image", chosen));
        next(com.pelrofen.camcard.ViewImageActivity.class);
        next(com.pelrofen.camcard.ImageProcessFragment.Activity.class);
        Intent profile = useThisPicture();

        assertTrue(profile.getBooleanExtra("IS_NEED_SHOW_SAVE_MENU", false));
        long cardId = Util.getMyCardId(app);
        assertEquals(profile.getLongExtra("contact_id", -1), cardId);
        List<String> mails = rows(app.getContentResolver(), cardId, 5);
        assertTrue(mails.toString(), mails.contains("farid@cedar.example.com") && mails.contains("ann@mail.example"));
        assertEquals(2, mails.size());
    }

    /** Me tab -> create my card -> Scan your card -> the shutter: the card taken becomes my card. */
    @Test
    public void aCardTakenWithTheShutterBecomesMyCard() throws Exception {
        signInWithoutACard();
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        BcrCaptureActivity capture = scanYourCard(Robolectric.buildActivity(FastCreateMyCardActivity.class).setup().get());
        CaptureFragment fragment = (CaptureFragment) capture.getSupportFragmentManager().findFragmentById(R.id.extra_content_panel);
        fragment.onPreviewFrame(Files.readAllBytes(faridsCard().toPath()), 900, 340); // the shutter's picture
        Intent profile = useThisPicture();

        long cardId = Util.getMyCardId(app);
        assertEquals(profile.getLongExtra("contact_id", -1), cardId);
        assertEquals(List.of("Farid Haddad"), rows(app.getContentResolver(), cardId, 1));
    }

    @Test
    public void theNameIsSavedAsMyNewCard() throws Exception {
        // the card server of the CamCardTS channel: signs the client in and takes every request
        try (LocalChannelServer server = new LocalChannelServer((identity, message) -> null)) {
            // signed in, without a card yet: the session's card server (MAPI TCP) is this machine
            BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
            ContentResolver resolver = app.getContentResolver();
            MeProfileFragmentTest.signIn(app, -1);
            LocalChannelServer.session("7");
            TianShuAPI.getUserInfo().appendMAPITCP(server.address());

            FastCreateMyCardActivity activity = Robolectric.buildActivity(FastCreateMyCardActivity.class).setup().get();
            ((TextView) activity.findViewById(R.id.et_display_name)).setText("Ann Lee");
            ((TextView) activity.findViewById(R.id.box_first_name)).setText("Ann");
            ((TextView) activity.findViewById(R.id.box_last_name)).setText("Lee");
            activity.findViewById(R.id.btn_next_step).performClick();
            // the save asks for the card channel; the message service runs it here
            for (int i = 0; i < 2500 && (Util.getMyCardId(app) <= 0 || name(resolver, Util.getMyCardId(app)) == null); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                server.deliverChannelCommands();
            }

            long cardId = Util.getMyCardId(app);
            assertTrue(cardId > 0);
            JSONObject edit = server.next("4201");
            // the name goes as family, given, middle, prefix, suffix
            assertEquals("Lee", edit.getJSONArray("name").getJSONObject(0).getJSONArray("VALUE").getString(0));
            assertEquals("Ann", edit.getJSONArray("name").getJSONObject(0).getJSONArray("VALUE").getString(1));
            assertEquals("Ann", name(resolver, cardId));
        }
    }

    static String name(ContentResolver resolver, long cardId) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[] {"data2"}, "content_mimetype=1", null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
