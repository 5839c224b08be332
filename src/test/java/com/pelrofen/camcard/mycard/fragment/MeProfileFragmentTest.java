/*
 * Robolectric tests for MeProfileFragment. Each test seeds the content provider with a card and a
 * signed-in account, commits the fragment into a bare FragmentActivity with commitNow, calls
 * refreshProfileView, and then reads its views or the intents and dialogs it produces. Robolectric
 * records started activities without launching them, so the tests take each intent from the shadow
 * and build the next activity, or deliver a result, by hand. Work that finishes off the main
 * thread is awaited with loops of up to 250 rounds of a 20 ms sleep and a main-looper idle, about
 * five seconds in all. Two tests answer network calls from a local HTTP server and a
 * SignedInImServer, and signIn is public and static so other tests can reuse it.
 */
package com.pelrofen.camcard.mycard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.connections.NewCardsActivityTest;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.util.ImagePickCropUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import org.robolectric.shadows.ShadowEnvironment;
import static org.junit.Assert.assertTrue;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.cloud.AppConfig;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.mycard.activities.MyAuthListActivity;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The me page shows the signed-in user's own card from the card holder, and its avatar big. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileFragmentTest {

    @Test
    public void theMePageShowsMyCard() {
        // RuntimeEnvironment gives the application Robolectric built for this test; the cast is
        // needed for loadCurrentAccount, which signIn calls.
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // A bare card row; parseId takes the id the provider assigns from the returned URI, and
        // that id links the data rows below and becomes the account's def_mycard.
        ContentValues values = new ContentValues();
        values.put("sync_account_id", 1);
        values.put("created_date", System.currentTimeMillis());
        long cardId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));

        values = new ContentValues();
        // Data rows point at the card through contact_id; this row, with content_mimetype 1, keeps
        // in data1 the text later expected in tv_logout.
        values.put("contact_id", cardId);
        values.put("content_mimetype", 1);
        values.put("data1", "Ann Lee");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        // A fresh ContentValues for the second row, so no key from the first row is carried into
        // it; its data4 and data6 are later expected in tv_title_or_login and tv_company_me.
        values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 4);
        values.put("data6", "Acme");
        values.put("data4", "CTO");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

        // The account must be in place before the fragment is built, since signIn ends by
        // reloading the current account from the provider.
        signIn(app, cardId);

        // setup() drives the activity through create, start and resume, so the fragment added next
        // joins a resumed host.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeProfileFragment fragment = new MeProfileFragment();
        // commitNow runs the transaction at once, so getView() is not null on the following lines;
        // a plain commit would leave it pending on the looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The assertions below read the views after this explicit refresh, not only what the
        // fragment bound while being attached.
        fragment.refreshProfileView();

        assertEquals("Ann Lee", ((TextView) fragment.getView().findViewById(R.id.tv_logout)).getText().toString());
        assertEquals("CTO", ((TextView) fragment.getView().findViewById(R.id.tv_title_or_login)).getText().toString());
        assertEquals("Acme", ((TextView) fragment.getView().findViewById(R.id.tv_company_me)).getText().toString());

        // my avatar opens big, with no photo yet showing the placeholder and offering to take one or choose one
        fragment.getView().findViewById(R.id.iv_round_header).performClick();
        // Running the posted main-thread work lets the big avatar dialog come up before
        // getLatestDialog looks for it.
        ShadowLooper.idleMainLooper();
        android.app.Dialog avatar = ShadowDialog.getLatestDialog();
        // With no photo saved, a non-null drawable shows that a placeholder image is set.
        assertNotNull(((ImageView) avatar.findViewById(R.id.activity_bigavatar_avatar)).getDrawable());
        assertEquals("Take photo", ((TextView) avatar.findViewById(R.id.btn_capture)).getText().toString());
        assertEquals("Choose photo", ((TextView) avatar.findViewById(R.id.activity_bigavatar_pick)).getText().toString());
    }

    @Test
    public void myVerifiedCardsAuthIconsOpenMyAuthList() throws Exception {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        // insertCard returns the new card's row id, which the data row and the account below refer
        // to.
        long cardId = CardHolderJobsTest.insertCard(app, "Ann", "Lee", "+1 555 0100", "Acme");
        // company verified
        CardHolderJobsTest.insertData(app, cardId, 24, "data10", "1");
        signIn(app, cardId);
        // the edition that shows auth states
        AppConfig.getInstance().load(new ByteArrayInputStream("is_international_version=false\n".getBytes()));

        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeProfileFragment fragment = new MeProfileFragment();
        me.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.refreshProfileView();
        // The tap only records an intent in the shadow activity; the test builds the card screen
        // from that intent itself, so its extras reach it.
        fragment.getView().findViewById(R.id.ll_panel_headinfo).performClick();
        Intent open = shadowOf(me).getNextStartedActivity();
        MyCardViewFragment.Activity myCard = Robolectric.buildActivity(MyCardViewFragment.Activity.class, open).setup().get();
        CardHolderJobsTest.settle();
        ImageView companyIcon = myCard.findViewById(R.id.card_header_company_auth_GroupLayout);
        // The icon must be both visible and given a drawable; a visible ImageView with no image
        // would pass only the first check.
        assertEquals(View.VISIBLE, companyIcon.getVisibility());
        assertNotNull(companyIcon.getDrawable());
        // a tap on the icon lands on the auth panel, which holds the listener
        myCard.findViewById(R.id.cv_header_auth_panel).performClick();
        // getNextStartedActivity hands back and removes the next recorded intent of the card
        // screen, which must be the one the panel tap started.
        assertEquals(MyAuthListActivity.class.getName(), shadowOf(myCard).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A photo chosen on my big avatar is cropped, uploaded and given to the card server as my large avatar; my
     * card keeps it, and the me page shows it with my name light over its darkened, blurred picture.
     */
    @Test
    public void aChosenPhotoBecomesMyAvatar() throws Exception {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        // the sync API takes the upload and names the picture
        HttpServer uploads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 above lets the system pick a free port. The handler reads the whole request body
        // before replying, then answers 200 with a JSON body naming the picture, the same name
        // later expected in the server message and on the card.
        uploads.createContext("/upload_image", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "{\"url\":\"head1.jpg\"}".getBytes();
            // The length passed is the exact byte count of the reply, so the client gets a
            // fixed-length body that close() completes.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        uploads.start();
        // The responder lambda returns null for every request; here the server is used for what
        // the app sends to it, read back with next(), and try-with-resources closes it when the
        // test ends.
        try (SignedInImServer server = new SignedInImServer(m -> null, "CamCardTS")) {
            // Points the app's upload calls at the local server, using the port it was actually
            // bound to.
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + uploads.getAddress().getPort());
            // ownCard seeds the user's own card and returns its id, used below to find its avatar
            // row; loadCurrentAccount then reloads the account so the fragment sees it.
            long cardId = NewCardsActivityTest.ownCard(app.getContentResolver());
            app.loadCurrentAccount();
            // The pick flow writes under the external cache directory, so the shadowed storage is
            // reported as mounted first.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MeProfileFragment fragment = new MeProfileFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            fragment.refreshProfileView();

            fragment.getView().findViewById(R.id.iv_round_header).performClick();
            ShadowLooper.idleMainLooper();
            // The pick button in the avatar dialog starts a picker, and Robolectric only records
            // its intent.
            ShadowDialog.getLatestDialog().findViewById(R.id.activity_bigavatar_pick).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            // An 80 by 80 picture filled with a light colour (240, 230, 200) is saved as JPEG and
            // returned as the picked photo; its lightness matters for the contrast check at the
            // end.
            File photo = new File(app.getExternalCacheDir(), "me.jpg");
            Bitmap picture = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(240, 230, 200));
            try (FileOutputStream out = new FileOutputStream(photo)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // RESULT_OK with the file URI as the intent's data is the picker's answer, delivered
            // to the activity that asked for it.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            Intent crop = null;
            // Up to 250 rounds of 20 ms, about five seconds, until the crop intent appears; each
            // round idles the main looper so callbacks posted from background work run.
            for (int i = 0; i < 250 && crop == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                crop = shadowOf(activity).getNextStartedActivity();
            }
            // the cropper writes its picture where the app asked
            File cropped = new File(ImagePickCropUtil.tempPhotoPath);
            cropped.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cropped)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The crop answer is an empty intent; only the file written just above holds the
            // cropped picture.
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());

            // next with the key 4201 gives a message that reached the server; its largeavatar must
            // be the name the upload handler returned.
            assertEquals("head1.jpg", server.next("4201").getString("largeavatar"));
            String avatar = null;
            // The card's data row with content_mimetype 15 is polled for data5, with the same
            // five-second limit, because it is written asynchronously.
            for (int i = 0; i < 250 && avatar == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                        new String[] {"data5"}, "content_mimetype=15 AND contact_id=" + cardId, null, null)) {
                    avatar = c.moveToFirst() ? c.getString(0) : null;
                }
            }
            assertEquals("head1.jpg", avatar);
            // A second refresh makes the page read the card again now that it holds the avatar.
            fragment.refreshProfileView();
            ImageView background = fragment.getView().findViewById(R.id.iv_bg_blur);
            // Waits until the blur view holds a BitmapDrawable with a bitmap, so the getBitmap
            // below has pixels to read.
            for (int i = 0; i < 250 && !(background.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) background.getDrawable()).getBitmap() != null); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            Bitmap blurred = ((BitmapDrawable) background.getDrawable()).getBitmap();
            // The centre pixel is taken as the background behind the name.
            int under = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
            int name = ((TextView) fragment.getView().findViewById(R.id.tv_logout)).getCurrentTextColor();
            // Color.luminance runs from 0 to 1, and the name must be lighter than that pixel by
            // more than 0.3. White text (1.0) over a background of 0.6 passes with 0.4; over 0.75
            // it fails with 0.25.
            assertTrue(Color.luminance(name) - Color.luminance(under) > 0.3f);
        } finally {
            // Stopped in finally with no delay, so the port is released even when an assertion
            // fails.
            uploads.stop(0);
        }
    }

    /**
     * The me page's share row sends my card by SMS: the message holds my card's text and the link that the
     * card server makes for it.
     */
    @Test
    public void theShareRowSendsMyCardBySms() throws Exception {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        // Only messages whose api_type is 4005 get an answer, ret 0 with a share_url and a
        // short_url; every other message gets null. The test expects the share_url in the text,
        // not the short_url.
        try (SignedInImServer server = new SignedInImServer(m -> "4005".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"share_url\":\"https://s.example/c/1\",\"short_url\":\"https://s.example/1\"}" : null, "CamCardTS")) {
            NewCardsActivityTest.ownCard(app.getContentResolver());
            app.loadCurrentAccount();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MeProfileFragment fragment = new MeProfileFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            fragment.refreshProfileView();
            // The share row must be visible before its SMS button is tapped.
            assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ll_share_my_card).getVisibility());

            fragment.getView().findViewById(R.id.iv_share_sms).performClick();
            Intent sms = null;
            // The intent carries the link the server returns, so it is polled for with the same
            // five-second limit as the crop intent.
            for (int i = 0; i < 250 && sms == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                sms = shadowOf(activity).getNextStartedActivity();
            }
            // SENDTO with a bare smsto: address opens a message with no recipient filled in.
            assertEquals(Intent.ACTION_SENDTO, sms.getAction());
            assertEquals("smsto:", sms.getDataString());
            String text = sms.getStringExtra("sms_body");
            // The text is also the assertion message, so a failure prints the whole body; it must
            // hold the card's name, its company and the share_url.
            assertTrue(text, text.contains("Ann Lee") && text.contains("Acme") && text.contains("https://s.example/c/1"));
        }
    }

    /** Signed in as me1 (ann@mail.example), the other accounts signed out; myCard is the account's own card (-1: none). */
    public static void signIn(BcrApplication app, long myCard) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        // An update with a null selection touches every account row, setting account_state to 0 on
        // each.
        values.put("account_state", 0);
        resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
        values = new ContentValues();
        // The inserted row is the signed-in account (account_state 1); its def_mycard holds the
        // given card id, or -1 for none.
        values.put("account_uid", "me1");
        values.put("account_name", "ann@mail.example");
        values.put("account_state", 1);
        values.put("def_mycard", myCard);
        resolver.insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values);
        // Reloads the application's current account from the rows just written.
        app.loadCurrentAccount();
    }
}
