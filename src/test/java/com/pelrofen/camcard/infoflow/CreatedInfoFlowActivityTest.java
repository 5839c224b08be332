package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The post-writing screen of a signed-in user: the picture grid with its add button; send is offered once
 * there is text, and the post sent reaches the IM server (a local one here) with the text typed.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatedInfoFlowActivityTest {
    @Test
    public void theTypedPostReachesTheServer() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Activity activity = sendPost("Hiring two Android developers in Shanghai");
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

            JSONObject post = server.next("5200");
            assertEquals("Hiring two Android developers in Shanghai", post.getJSONObject("content").getString("text"));
            assertEquals(1, post.getInt("type"));
            // signed out only once the app has taken the answer: else the post waits to be sent again at the next sign-in
            for (int i = 0; i < 250 && !InfoFlowCacheManager.getInstance().listSendIds().isEmpty(); i++) {
                Thread.sleep(20);
            }
        }
    }

    /** A post whose send failed stays among the unsent ones after another post is sent and the feed is read again. */
    @Test
    public void aFailedPostStaysUnsentAfterAnotherIsSent() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            InfoFlowCacheManager cache = InfoFlowCacheManager.getInstance();
            InfoFlowList.InfoFlowEntity failed = new InfoFlowList.InfoFlowEntity(new JSONObject(
                    "{\"info_id\":\"f1\",\"uid\":\"1000\",\"time\":1000,\"type\":1,\"content\":{\"text\":\"Oak pallets wanted\"}}"));
            cache.saveSendEntity(failed);
            cache.markSendFailed(failed);
            sendPost("Hiring two Android developers in Shanghai");
            server.next("5200");
            for (int i = 0; i < 250 && cache.loadAllInfoFlows().data.length < 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(2, cache.loadAllInfoFlows().data.length);
            assertNotNull(cache.loadSendFailEntity("f1"));
        }
    }

    /** The user sends a post of this text from the post screen (the type chosen on the message centre opens it); the screen closes. */
    static Activity sendPost(String text) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatedInfoFlowActivity.class)
                .putExtra("CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE", 1);
        Activity activity = Robolectric.buildActivity(CreatedInfoFlowActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_edit_info_flow)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).getOptionsMenu().findItem(R.id.menu_send_info_flow).getActionView()
                .findViewById(R.id.tv_send_infoflow).performClick();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * Posts sent with the network off are kept until they are sent, also when the next launch starts offline:
     * two posts, then a launch still offline and a third post; the launch after, online, sends all three.
     */
    @Test
    public void postsSentOfflineReachTheServerAfterALaunchThatStartsOffline() throws Exception {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            shadowOf(network).setActiveNetworkInfo(null);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            sendPost("Hiring two Android developers in Shanghai");
            sendPost("Looking for a supplier of oak pallets");
            // the app starts again, the user still signed in (account and session) and the network still off
            OtherInfoflowListActivityTest.restart();
            SignedInImServer.session("1000");
            sendPost("Looking for a warehouse near the port");
        }
        OtherInfoflowListActivityTest.restart();
        shadowOf(network).setActiveNetworkInfo(online);
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            java.util.Set<String> sent = new java.util.HashSet<>();
            for (JSONObject post; sent.size() < 3 && (post = server.next("5200")) != null; ) {
                sent.add(post.getJSONObject("content").getString("text"));
            }
            assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Hiring two Android developers in Shanghai",
                    "Looking for a supplier of oak pallets", "Looking for a warehouse near the port")), sent);
        }
    }

    @Test
    public void sendIsOfferedOnceThereIsText() {
        TianShuAPI.getUserInfo().setUserID("7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatedInfoFlowActivity.class)
                .putExtra("CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE", 1);
        CreatedInfoFlowActivity activity = Robolectric.buildActivity(CreatedInfoFlowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.photo_grid_infoflow).findViewById(R.id.iv_gridlayout_pluse));
        assertFalse(activity.sendMenuItem.isEnabled());

        ((EditText) activity.findViewById(R.id.et_edit_info_flow)).setText("Looking for a supplier");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.sendMenuItem.isEnabled());
        assertNotNull(activity.sendMenuItem.getActionView().findViewById(R.id.tv_send_infoflow));
    }

    /** A link shared from another app goes through the sign-in check (kept out of the app's own share sheets), then to the post screen. */
    @Test
    public void aLinkSharedFromAnotherAppOpensThePostScreen() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            long own = com.pelrofen.camcard.connections.NewCardsActivityTest.ownCard(app.getContentResolver());
            ((com.pelrofen.camcard.BcrApplication) app).loadCurrentAccount();
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_TEXT, "https://example.com/jobs");
            // the post screen is one of the app's text share targets (the mail signature screen is another)
            String entry = PreOptionCreateInfoFlowActivity.class.getName();
            assertTrue(app.getPackageManager().queryIntentActivities(send, 0).stream().anyMatch(r -> entry.equals(r.activityInfo.name)));

            Activity check = Robolectric.buildActivity(PreOptionCreateInfoFlowActivity.class, send.setClassName(app, entry)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent post = shadowOf(check).getNextStartedActivity();
            assertEquals(CreatedInfoFlowActivity.class.getName(), post.getComponent().getClassName());
            assertEquals("https://example.com/jobs", post.getStringExtra(Intent.EXTRA_TEXT));
            app.getContentResolver().delete(com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + own, null);
        }
    }
    /** Several pictures shared from another app's gallery are offered to a post, which opens with each of them. */
    @Test
    public void picturesSharedFromAnotherAppOpenThePostWithEachOfThem() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.util.ArrayList<android.net.Uri> pictures = new java.util.ArrayList<>();
        for (int n = 1; n <= 3; n++) {
            java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory("DCIM"), n + ".jpg");
            file.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            pictures.add(android.net.Uri.parse("content://gallery.example/images/" + n));
        }
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("gallery.example", new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
                android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_id", "_data"});
                // no media store row (id -1): the post loads the picture from its file
                c.addRow(new Object[] {-1L, android.os.Environment.getExternalStoragePublicDirectory("DCIM") + "/" + uri.getLastPathSegment() + ".jpg"});
                return c;
            }
            public String getType(android.net.Uri uri) { return "image/jpeg"; }
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
            public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
            public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
        });
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures);
        String entry = PreOptionCreateInfoFlowActivity.class.getName();
        assertTrue(app.getPackageManager().queryIntentActivities(send, 0).stream().anyMatch(r -> entry.equals(r.activityInfo.name)));
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            // the sign-in check before it forwards the share as it came (aLinkSharedFromAnotherAppOpensThePostScreen)
            CreatedInfoFlowActivity post = Robolectric.buildActivity(CreatedInfoFlowActivity.class,
                    new Intent(send).setClassName(app, CreatedInfoFlowActivity.class.getName())).setup().get();
            android.view.ViewGroup grid = null;
            for (int i = 0; i < 500 && (grid == null || grid.getChildCount() < 4); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                grid = post.findViewById(R.id.photo_grid_infoflow);
            }
            // the three pictures, then the add button
            assertEquals(4, grid.getChildCount());
        }
    }
}
