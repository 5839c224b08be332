package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.view.CustomImageView;
import com.pelrofen.view.RoundedDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;

/** Another person's posts, opened from their latest post: the list shows them, and a picture opens full size. */
@RunWith(RobolectricTestRunner.class)
public class OtherInfoflowListActivityTest {

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The IM file server gives a red 64 x 48 picture under the name. */
    static void serveRedPicture(SignedInImServer server, String name) {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.files.put(name, png.toByteArray());
    }

    @Test
    public void thePostsShowAndAPictureOpensFullSize() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> "5203".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":[{\"info_id\":\"o1\",\"uid\":\"2000\",\"time\":2000,\"type\":1,"
                + "\"content\":{\"text\":\"Our new plant\",\"images\":[\"plant1.jpg\"]}},"
                + "{\"info_id\":\"o2\",\"uid\":\"2000\",\"time\":1000,\"type\":1,\"content\":{\"text\":\"Hiring welders\"}}]}"
                : null)) {
            serveRedPicture(server, "plant1.jpg");

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherInfoflowListActivity.class)
                    .putExtra("EXTRA_USER_ID", "2000").putExtra("EXTRA_FROM_TYPE", OtherInfoflowListActivity.fromType);
            OtherInfoflowListActivity activity = Robolectric.buildActivity(OtherInfoflowListActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.lv_info_flow);
            waitFor(() -> list.getChildCount() >= 2);
            assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
            assertTrue(list.getHeight() > 0 && list.getChildAt(0).getHeight() > 0);

            ImageView photo = list.getChildAt(0).findViewById(R.id.iv_photo);
            // the row shows the post's picture, which the picture loader downloads
            waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
            assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
            photo.performClick();
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShowInfoFlowImageActivity.class.getName(), viewer.getComponent().getClassName());
            ShowInfoFlowImageActivity pictures = Robolectric.buildActivity(ShowInfoFlowImageActivity.class, viewer).setup().get();
            CustomImageView image = pictures.findViewById(R.id.imageview);
            waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 64);
            assertEquals(64, image.getDrawable().getIntrinsicWidth());
            // the picture is shown on the whole screen
            View page = pictures.findViewById(R.id.viewpager_show_image);
            assertTrue(page.getHeight() > 400);
            assertEquals(page.getHeight(), image.getHeight());
        }
    }

    /**
     * A contact with no public posts: under the post shown, the tips (each a row: number, description, hint), and
     * under them "See more posts", which opens the info flow tab.
     */
    @Test
    public void noPublicPostsOfferMorePostsThatOpenTheInfoFlowTab() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> "5211".equals(m.optString("api_type")) ? "{\"ret\":0,\"status\":1}"
                : "5222".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":{\"user_num\":\"5M\",\"user_desc\":\"users\","
                + "\"user_hint\":\"meet them\"}}"
                : "5218".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":[{\"info_id\":\"w1\",\"uid\":\"2002\",\"time\":1000,"
                + "\"type\":1,\"content\":{\"text\":\"Hiring welders\"}}]}" : null)) {
            // the white list and tips loads run at once, so none goes on past the test
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarmTipActivity.class)
                    .putExtra("EXTRA_USER_ID", "2002").putExtra("EXTRA_FRIEND_SHIP_NAME", "Cy Park");
            WarmTipActivity activity = Robolectric.buildActivity(WarmTipActivity.class, intent).setup().get();
            View tips = activity.findViewById(R.id.text_tips_ll);
            waitFor(() -> tips != null && tips.isShown());
            View more = activity.findViewById(R.id.for_more);
            assertTrue(more.isShown() && more.getHeight() > 0);
            TextView number = activity.findViewById(R.id.top1);
            TextView hint = activity.findViewById(R.id.bottom1);
            assertEquals("meet them", hint.getText().toString());
            ViewGroup row = (ViewGroup) number.getParent();
            assertTrue(row.getParent() == tips && hint.getParent() == row && row.indexOfChild(number) == 0);
            assertTrue(row.getChildAt(1) == activity.findViewById(R.id.mid1) && row.getLeft() == tips.getPaddingLeft() && row.getLeft() > 0);
            assertTrue(more.getParent() == tips.getParent() && more.getTop() >= tips.getBottom());
            assertEquals("See more posts", ((TextView) more).getText().toString());
            more.performClick();
            // the tab is opened from the main loop
            ShadowLooper.idleMainLooper();
            assertEquals("com.pelrofen.im.notification_infoflow_tab", shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    /** A user already known to be on the white list: the tips and "See more posts" show again, with no new check. */
    @Test
    public void aRememberedWhiteListStillShowsTheTips() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> "5222".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"user_num\":\"5M\",\"user_desc\":\"users\",\"user_hint\":\"meet them\"}}"
                : "5218".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":[{\"info_id\":\"w1\",\"uid\":\"2002\",\"time\":1000,"
                + "\"type\":1,\"content\":{\"text\":\"Hiring welders\"}}]}" : null)) {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager.getInstance().setInWhitelist(true);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarmTipActivity.class)
                    .putExtra("EXTRA_USER_ID", "2002").putExtra("EXTRA_FRIEND_SHIP_NAME", "Cy Park");
            WarmTipActivity activity = Robolectric.buildActivity(WarmTipActivity.class, intent).setup().get();
            View tips = activity.findViewById(R.id.text_tips_ll);
            waitFor(() -> tips != null && tips.isShown());
            assertEquals("meet them", ((TextView) activity.findViewById(R.id.bottom1)).getText().toString());
            assertTrue(activity.findViewById(R.id.for_more).isShown());
        }
    }

    /** The signed-in user 1000's own card (Ann Lee, Buyer at Lee Trading), which a like or a share asks for. */
    static void giveMeACard() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues card = new ContentValues();
        card.put("cardtype", 0);
        long myCard = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card));
        for (String[] data : new String[][] {{"1", "data1", "Ann Lee"}, {"4", "data6", "Lee Trading", "data4", "Buyer"}}) {
            ContentValues v = new ContentValues();
            v.put("contact_id", myCard);
            v.put("content_mimetype", Integer.parseInt(data[0]));
            for (int i = 1; i < data.length; i += 2) {
                v.put(data[i], data[i + 1]);
            }
            resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, v);
        }
        ContentValues account = new ContentValues();
        account.put("def_mycard", myCard);
        resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, "account_uid='1000'", null);
        ((BcrApplication) RuntimeEnvironment.getApplication()).loadCurrentAccount();
    }

    /** The poster, user 2001 (Bo Chen), is known: a row shows its actions once the poster is known. */
    static void knowThePoster() {
        ContentValues poster = new ContentValues();
        poster.put("s_id", "2001");
        poster.put("name", "Bo Chen");
        poster.put("type", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CardContract.ShortCard.CONTENT_URI, poster);
    }

    /**
     * Liking one of the person's posts: the count goes up on the row and the like reaches the server; Message
     * opens a chat with the post's card, which is sent with a text and listed with the post's picture.
     */
    @Test
    public void aLikeCountsAndMessageOpensAChat() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> "5203".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":[{\"info_id\":\"o2\",\"uid\":\"2001\",\"time\":1000,\"type\":1,"
                + "\"examine_state\":1,\"reliable_num\":4,\"content\":{\"text\":\"Hiring welders\",\"images\":[\"weld.jpg\"]}}]}"
 : null)) {
            serveRedPicture(server, "weld.jpg");
            giveMeACard();
            knowThePoster();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherInfoflowListActivity.class)
                    .putExtra("EXTRA_USER_ID", "2001");
            OtherInfoflowListActivity activity = Robolectric.buildActivity(OtherInfoflowListActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.lv_info_flow);
            waitFor(() -> list.getChildCount() >= 1);
            // the row shows its actions once the poster is known
            waitFor(() -> list.getChildAt(0).findViewById(R.id.tv_good).isShown()
                    && list.getChildAt(0).findViewById(R.id.tv_good).getHeight() > 0);
            View row = list.getChildAt(0);
            TextView likes = row.findViewById(R.id.tv_good);
            assertEquals("Bo Chen", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertTrue(likes.isShown() && likes.getHeight() > 0);

            row.findViewById(R.id.fl_good).performClick();
            ShadowLooper.idleMainLooper();
            JSONObject like = server.next("5206");
            assertEquals("o2", like.getString("info_id"));
            assertEquals(activity.getString(R.string.cc_670_good) + 5, likes.getText().toString());

            row.findViewById(R.id.fl_comment).performClick();
            ShadowLooper.idleMainLooper();
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChatsDetailFragment.Activity.class.getName(), chat.getComponent().getClassName());

            ChatsDetailFragment.Activity chatScreen = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, chat).setup().get();
            waitFor(() -> chatScreen.findViewById(R.id.img_info_flow_head).isShown());
            ((TextView) chatScreen.findViewById(R.id.edt_input_text)).setText("Is it still open?");
            chatScreen.findViewById(R.id.btn_send).performClick();
            assertEquals(11, server.next("5000").getJSONObject("msg").getInt("type"));
            assertTrue(server.next("5000").toString().contains("Is it still open?"));
            ListView messages = chatScreen.findViewById(R.id.listview_chats_detail);
            Bitmap[] icon = new Bitmap[1];
            waitFor(() -> {
                for (int i = 0; i < messages.getChildCount(); i++) {
                    ImageView shown = messages.getChildAt(i).findViewById(R.id.img_info_flow_icon_1);
                    icon[0] = shown != null && shown.isShown() && shown.getDrawable() instanceof RoundedDrawable
                            ? ((RoundedDrawable) shown.getDrawable()).getBitmap() : icon[0];
                }
                return icon[0] != null && icon[0].getWidth() == 64;
            });
            assertEquals(Color.RED, icon[0].getPixel(32, 24));
            // the chat's peer details, still loading, are then dropped
            chatScreen.finish();
        }
    }

    /** A restart: a new process has no channels, session or work services of the last; its work service is given the app as the start does. */
    static void restart() throws Exception {
        start.HostTestEnvironment.resetMessageCenter();
        start.HostTestEnvironment.resetSession();
        start.HostTestEnvironment.resetWorkServices();
        app.cloud.BackgroundWorkService.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** The posts of user 2001, listed with their actions. */
    static ListView postsOf2001() throws InterruptedException {
        OtherInfoflowListActivity activity = Robolectric.buildActivity(OtherInfoflowListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherInfoflowListActivity.class).putExtra("EXTRA_USER_ID", "2001")).setup().get();
        ListView list = activity.findViewById(R.id.lv_info_flow);
        waitFor(() -> list.getChildCount() >= 2 && list.getChildAt(0).findViewById(R.id.tv_good).isShown()
                && list.getChildAt(0).findViewById(R.id.tv_good).getHeight() > 0);
        return list;
    }

    /** User 2001's posts o2 and o3, as the server lists them. */
    static final java.util.function.Function<JSONObject, String> POSTS_OF_2001 = m -> "5203".equals(m.optString("api_type"))
            ? "{\"ret\":0,\"data\":[{\"info_id\":\"o2\",\"uid\":\"2001\",\"time\":1000,\"type\":1,\"content\":{\"text\":\"Hiring welders\"}},"
            + "{\"info_id\":\"o3\",\"uid\":\"2001\",\"time\":900,\"type\":1,\"content\":{\"text\":\"Oak pallets\"}}]}" : null;

    /** Signed in with the network off, the user likes the posts on these rows; then the app restarts with the network back. */
    static void likeOfflineAndRestart(int... rows) throws Exception {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        try (SignedInImServer server = new SignedInImServer(POSTS_OF_2001)) {
            giveMeACard();
            knowThePoster();
            ListView list = postsOf2001();
            shadowOf(network).setActiveNetworkInfo(null);
            list.getContext().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            for (int row : rows) {
                list.getChildAt(row).findViewById(R.id.fl_good).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(list.getContext().getString(R.string.cc_670_good) + 1, ((TextView) list.getChildAt(row).findViewById(R.id.tv_good)).getText().toString());
            }
        }
        restart();
        shadowOf(network).setActiveNetworkInfo(online);
    }

    /** The unsent-jobs file of the signed-in user, gone once it lists no job. */
    static boolean unsentJobsFileIsGone() throws InterruptedException {
        java.io.File unsent = new java.io.File(((BcrApplication) RuntimeEnvironment.getApplication()).getCachePath());
        waitFor(() -> !unsent.exists());
        return !unsent.exists();
    }

    /**
     * A like made with the network off is kept: after the app is restarted and signed in again, with the network
     * back, it reaches the server, once: it leaves the unsent-jobs file, and a further launch, with no sign-out
     * between, does not send it again (a like made then is the next the server gets).
     */
    @Test
    public void aLikeMadeOfflineReachesTheServerAfterARestart() throws Exception {
        likeOfflineAndRestart(0);
        try (SignedInImServer server = new SignedInImServer(POSTS_OF_2001)) {
            JSONObject like = server.next("5206");
            assertEquals("o2", like == null ? null : like.getString("info_id"));
            assertTrue(unsentJobsFileIsGone());
            restart();
            try (SignedInImServer again = new SignedInImServer(POSTS_OF_2001)) {
                giveMeACard();
                postsOf2001().getChildAt(1).findViewById(R.id.fl_good).performClick();
                assertEquals("o3", again.next("5206").getString("info_id"));
            }
        }
    }

    /**
     * A sign-out while restored likes still wait to be sent (the first on its way, the server not yet answering)
     * keeps each once: the next sign-in sends each once and leaves the unsent-jobs file empty.
     */
    @Test
    public void aSignOutWhileRestoredLikesWaitKeepsEachOnce() throws Exception {
        likeOfflineAndRestart(0, 1);
        java.util.concurrent.Semaphore answer = new java.util.concurrent.Semaphore(0);
        try (SignedInImServer server = new SignedInImServer(m -> {
            if ("5206".equals(m.optString("api_type"))) {
                answer.acquireUninterruptibly();
            }
            return null;
        })) {
            assertEquals("o2", server.next("5206").getString("info_id"));
        } finally {
            answer.release(9);
        }
        restart();
        try (SignedInImServer server = new SignedInImServer(POSTS_OF_2001)) {
            assertEquals("o2", server.next("5206").getString("info_id"));
            assertEquals("o3", server.next("5206").getString("info_id"));
            assertTrue(unsentJobsFileIsGone());
        }
    }

    /**
     * A post that names two companies and two people, and one that names one of each: its row lists them under a label that reads right, and a
     * tap on the people opens their cards' list, where a tap on one opens that person's card.
     */
    @Test
    public void aPostsRelatedPeopleOpenTheirCards() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> "5203".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":[{\"info_id\":\"o4\",\"uid\":\"2003\",\"time\":1000,\"type\":1,\"content\":{\"text\":\"Met at the fair\","
                + "\"template\":{\"related_user_ids\":[\"2001\",\"2002\"],\"related_user_names\":[\"Bo Chen\",\"Cy Park\"],"
                + "\"related_corp_ids\":[\"c1\",\"c2\"],\"related_corp_names\":[\"Acme\",\"Beta Steel\"]}}},"
                + "{\"info_id\":\"o5\",\"uid\":\"2003\",\"time\":900,\"type\":1,\"content\":{\"text\":\"Signed\",\"template\":{"
                + "\"related_user_ids\":[\"2001\"],\"related_user_names\":[\"Bo Chen\"],\"related_corp_ids\":[\"c3\"],\"related_corp_names\":[\"Tidewater\"]}}}]}" : null)) {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            for (String[] person : new String[][] {{"2001", "Bo Chen"}, {"2002", "Cy Park"}}) {
                ContentValues card = new ContentValues();
                card.put("s_id", person[0]);
                card.put("name", person[1]);
                card.put("type", 1);
                resolver.insert(CardContract.ShortCard.CONTENT_URI, card);
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherInfoflowListActivity.class)
                    .putExtra("EXTRA_USER_ID", "2003");
            OtherInfoflowListActivity activity = Robolectric.buildActivity(OtherInfoflowListActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.lv_info_flow);
            waitFor(() -> list.getChildCount() >= 2);
            TextView companies = list.getChildAt(0).findViewById(R.id.tv_related_companies);
            TextView people = list.getChildAt(0).findViewById(R.id.tv_related_users);
            assertEquals("Related companies(2):Acme, Beta Steel", companies.getText().toString());
            assertEquals("Related people(2):Bo Chen, Cy Park", people.getText().toString());
            assertEquals("Related company(1):Tidewater", ((TextView) list.getChildAt(1).findViewById(R.id.tv_related_companies)).getText().toString());
            assertEquals("Related person(1):Bo Chen", ((TextView) list.getChildAt(1).findViewById(R.id.tv_related_users)).getText().toString());
            assertTrue(people.isShown() && people.getHeight() > 0);

            people.performClick();
            Intent cards = shadowOf(activity).getNextStartedActivity();
            assertEquals(RelevantCardsActivity.class.getName(), cards.getComponent().getClassName());
            RelevantCardsActivity related = Robolectric.buildActivity(RelevantCardsActivity.class, cards).setup().get();
            androidx.recyclerview.widget.RecyclerView rows = related.findViewById(R.id.lv_newcards_list);
            waitFor(() -> rows.getChildCount() == 2
                    && "Bo Chen".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString())
                    && "Cy Park".equals(((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString()));
            assertEquals("Bo Chen", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
            assertEquals("Cy Park", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
            rows.getChildAt(1).findViewById(R.id.item_click_layout).performClick();
            Intent card = shadowOf(related).getNextStartedActivity();
            assertEquals("2002", card.getStringExtra("EXTRA_USER_ID"));
        }
    }

    /** A post's picture that the file server does not have opens in the viewer as the download-failed picture, not a blank page. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureTheServerLacksShowsAsFailed() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Intent viewer = new Intent(RuntimeEnvironment.getApplication(), ShowInfoFlowImageActivity.class)
                    .putExtra("EXTRA_ARRAY_DATA", new String[] {"gone.jpg"}).putExtra("EXTRA_POSITION", 0);
            ShowInfoFlowImageActivity pictures = Robolectric.buildActivity(ShowInfoFlowImageActivity.class, viewer).setup().get();
            CustomImageView image = pictures.findViewById(R.id.imageview);
            long asked = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > asked);
            assertNotNull(image.getDrawable());
        }
    }
}
