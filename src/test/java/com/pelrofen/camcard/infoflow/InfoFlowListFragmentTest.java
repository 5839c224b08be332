/*
 * These tests sign in a fresh account with cached posts and no network, then check the info flow
 * list, its header counts and the like list it opens, including that a sign-out clears the list.
 * They also check that "My posts" centres its create button, offers the kinds of post, and deletes
 * posts from both its rows and a post's page. The application keeps the current account as shared
 * state, and the tests change the accounts table, so every test records the old state in a field
 * that the @After method writes back.
 */
package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.actionbar.ActionBarActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in user's info flow list shows the cached feed, newest first, while offline. */
@RunWith(RobolectricTestRunner.class)
public class InfoFlowListFragmentTest {

    /**
     * The application under Robolectric, used both to reach the content provider and to reload its
     * current account after the accounts table changes.
     */
    private final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();

    private final ContentValues before = new ContentValues();

    /** The signed-in account is kept in a static of the application: give the next tests theirs. */
    @After
    public void signOut() {
        // Removes the account inserted by showTheCachedFeed. In tests that never call it, this
        // delete matches no row.
        app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='u100'", null);
        // The null selection writes the saved state back to every remaining account row, undoing
        // the update that set them all to 0.
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, before, null, null);
        // The reload must follow the table changes, or the application would still hold u100 as
        // the signed-in account.
        app.loadCurrentAccount();
    }

    @Test
    public void offlineListShowsTheCachedFeed() throws Exception {
        InfoFlowListFragment fragment = showTheCachedFeed();
        assertEquals(2, fragment.entities.size());
        // The feed JSON lists i1 first, and i1 is also the newer post (90 seconds old against 90
        // minutes), so the first entity is the newest.
        assertEquals("i1", fragment.entities.get(0).info_id);
        // each post's age reads right for one minute and one hour
        android.widget.ListView list = fragment.getView().findViewById(com.pelrofen.BCRLite.R.id.lv_info_flow);
        // i1 is 90 seconds old and i2 is 90 minutes old, so these expectations show that each age
        // is cut down to whole units (1 min, 1 h) rather than rounded up.
        String[] ages = {"1 min ago", "1 h ago"};
        for (int i = 0; i < ages.length; i++) {
            // Rows are offset by the list's header views, so position headerCount + i is post i.
            android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            assertEquals(ages[i], ((android.widget.TextView) row.findViewById(com.pelrofen.BCRLite.R.id.tv_bottom_publish_time)).getText().toString());
        }
        // the header counts them in words that read right for one
        android.view.View header = list.getAdapter().getView(0, null, list);
        android.widget.TextView likes = header.findViewById(com.pelrofen.BCRLite.R.id.tv_likenum);
        // The like count fills in later, so this polls up to 250 times at 20 ms (about 5 seconds),
        // running main-looper work each time, until the text is no longer empty.
        for (int i = 0; i < 250 && likes.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("New likes: 1", likes.getText().toString());
        assertEquals("Posts not sent: 1", ((android.widget.TextView) header.findViewById(com.pelrofen.BCRLite.R.id.tv_failednum)).getText().toString());
        // the new likes open a list whose row names the liked post as the feed reads it
        header.findViewById(R.id.rl_like_content).performClick();
        // Robolectric does not launch the started activity, so the test takes the intent and
        // builds NewLikeListActivity from it itself.
        Intent likes2 = shadowOf(fragment.getActivity()).getNextStartedActivity();
        ListView rows = Robolectric.buildActivity(NewLikeListActivity.class, likes2).setup().get().findViewById(android.R.id.list);
        OtherInfoflowListActivityTest.waitFor(() -> rows.getChildCount() == 1);
        // The row joins the liked post's text from the cached feed ("Hello") with a likes line.
        assertEquals("Hello\nLikes: 3", ((android.widget.TextView) rows.getChildAt(0)).getText().toString());
        // InfoFlowCacheManager is a singleton, so the failed id added during setup is removed here
        // to keep it out of later tests.
        InfoFlowCacheManager.getInstance().removeSendFailId("f1");
        app.getContentResolver().delete(com.pelrofen.camcard.provider.CardContract.Notify.CONTENT_URI, "type=18", null);
    }

    /**
     * The app hears its own broadcasts as Android 14 allows them at target 34 (the host's check on here): the
     * list empties when the account signs out, and the application hears the IM channel's events.
     */
    @Test
    public void theListHearsTheSignOutAsAndroid14AllowsIt() throws Exception {
        // This property makes Robolectric check export flags when receivers register. It is
        // cleared in the finally block so later tests do not run with the check on.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            InfoFlowListFragment fragment = showTheCachedFeed();
            // After the sign-out, idling the main looper delivers any broadcast it queued before
            // the entity count is checked.
            app.onLogout();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, fragment.entities.size());
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // Counts every receiver registered on the application for the IM channel's action, and
        // requires each one to be not exported. The final assertion requires exactly one such
        // receiver.
        int channelEvents = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.pelrofen.camcard.chat.Internal_event_broadcast")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags);
                channelEvents++;
            }
        }
        assertEquals(1, channelEvents);
    }

    /** The signed-in user's info flow list, offline, with two posts in its cache. */
    private InfoFlowListFragment showTheCachedFeed() throws Exception {
        // Saves the current account's state before the table changes, for signOut to restore.
        before.put("account_state", app.getCurrentAccount().getState());
        ContentValues off = new ContentValues();
        off.put("account_state", 0);
        // Sets every account row to state 0, so that the inserted u100 is the only row with state
        // 1 when the application reloads its current account.
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, off, null, null);
        ContentValues account = new ContentValues();
        account.put("account_uid", "u100");
        account.put("account_name", "ann@example.com");
        account.put("account_state", 1);
        app.getContentResolver().insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account);
        app.loadCurrentAccount();
        long now = System.currentTimeMillis();
        // Post times are computed from the current clock, so the ages shown stay at 90 seconds and
        // 90 minutes whenever the test runs.
        InfoFlowCacheManager.getInstance().saveAllInfoFlows(new InfoFlowList(new JSONObject("{\"ret\":0,\"data\":["
                + "{\"info_id\":\"i1\",\"uid\":\"u1\",\"time\":" + (now - 90 * 1000L) + ",\"type\":1,\"content\":{\"text\":\"Hello\"}},"
                + "{\"info_id\":\"i2\",\"uid\":\"u2\",\"time\":" + (now - 90 * 60 * 1000L) + ",\"type\":1,\"content\":{\"text\":\"World\"}}]}")));
        // one new like of the user's post, and one post of theirs that was not sent
        ContentValues like = new ContentValues();
        like.put("type", 18);
        like.put("status", 0);
        like.put("data2", 1);
        like.put("data1", "i1");
        like.put("data3", 3);
        app.getContentResolver().insert(com.pelrofen.camcard.provider.CardContract.Notify.CONTENT_URI, like);
        // Records one post id as unsent. The header later shows this as "Posts not sent: 1".
        InfoFlowCacheManager.getInstance().addSendFailId("f1");
        ActionBarActivity host = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the host read as offline, so the fragment has only the
        // cache to show.
        shadowOf(cm).setActiveNetworkInfo(null);

        InfoFlowListFragment fragment = new InfoFlowListFragment();
        Bundle args = new Bundle();
        args.putInt("INFOFLOW_TYPE", 1);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists before the wait loop
        // polls its entities.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Polls for up to about 10 seconds (500 × 20 ms) until both cached posts have loaded,
        // idling the main looper each round.
        for (int i = 0; i < 500 && fragment.entities.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    /** With no posts, "My posts" shows its create button in the middle of the screen. */
    @Test
    public void myPostsWithNoPostsCentreTheCreateButton() throws Exception {
        // Records the state even though this test changes no account, so signOut writes back the
        // value it found.
        before.put("account_state", app.getCurrentAccount().getState());
        MyInfoFlowList activity = Robolectric.buildActivity(MyInfoFlowList.class).setup().get();
        android.view.View button = activity.findViewById(com.pelrofen.BCRLite.R.id.btn_guide_create_me);
        OtherInfoflowListActivityTest.waitFor(() -> button.isShown() && button.getWidth() > 0);
        android.view.View screen = activity.findViewById(com.pelrofen.BCRLite.R.id.rl_my_infoflow);
        // A tolerance of 2 pixels absorbs the integer halving of both widths. For example, a
        // screen 481 wide gives 240, and a button at left 190 and 101 wide gives 240.
        assertEquals(screen.getWidth() / 2, button.getLeft() + button.getWidth() / 2, 2);
    }

    /** A new user's create button offers the kinds of post (the app's own list, no server's yet); the kind chosen opens the post screen under its name and hint. */
    @Test
    public void theCreateButtonOffersTheKindsOfPostAndOpensThePostScreenForOne() throws Exception {
        before.put("account_state", app.getCurrentAccount().getState());
        MyInfoFlowList activity = Robolectric.buildActivity(MyInfoFlowList.class).setup().get();
        View button = activity.findViewById(R.id.btn_guide_create_me);
        OtherInfoflowListActivityTest.waitFor(button::isShown);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog lists exactly four kinds of post. Choosing position 1 must start the post
        // screen with type 2.
        assertEquals(4, kinds.getAdapter().getCount());
        shadowOf(kinds).performItemClick(1);
        Intent post = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(2, post.getIntExtra(CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE, 0));
        // Sets a user id on TianShuAPI's shared user info before the post screen is built from the
        // intent.
        com.pelrofen.tianshu.TianShuAPI.getUserInfo().setUserID("7");
        CreatedInfoFlowActivity screen = Robolectric.buildActivity(CreatedInfoFlowActivity.class, post).setup().get();
        assertEquals("Hiring", screen.getTitle().toString());
        assertEquals("Who are you looking for?", ((android.widget.EditText) screen.findViewById(R.id.et_edit_info_flow)).getHint().toString());
    }

    /**
     * My posts, as the assistant's message opens it (no extras): the server's posts show, each with Delete; Delete,
     * confirmed, takes the post away and tells the server; a post tapped opens its page, whose Delete takes it away too.
     */
    @Test
    public void myPostsListsThePostsAndDeleteTakesOneAway() throws Exception {
        before.put("account_state", app.getCurrentAccount().getState());
        // The fake server answers requests with api_type 5202 with three posts (p1, p2 and p3,
        // newest first) and requests with 5216 with p2 alone. It returns null for any other type.
        try (SignedInImServer server = new SignedInImServer(m -> "5202".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":[{\"info_id\":\"p1\",\"uid\":\"1000\",\"time\":3000,\"type\":1,\"examine_state\":1,"
                + "\"content\":{\"text\":\"Hiring welders\"}},{\"info_id\":\"p2\",\"uid\":\"1000\",\"time\":2000,\"type\":1,"
                + "\"examine_state\":1,\"content\":{\"text\":\"Our new plant\"}},{\"info_id\":\"p3\",\"uid\":\"1000\",\"time\":1000,"
                + "\"type\":1,\"examine_state\":1,\"content\":{\"text\":\"Open day\"}}]}"
                : "5216".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":{\"info_id\":\"p2\",\"uid\":\"1000\",\"time\":2000,"
                + "\"type\":1,\"examine_state\":1,\"content\":{\"text\":\"Our new plant\"}}}" : null)) {
            MyInfoFlowList activity = Robolectric.buildActivity(MyInfoFlowList.class).setup().get();
            ListView list = activity.findViewById(R.id.lv_info_flow);
            OtherInfoflowListActivityTest.waitFor(() -> list.getChildCount() >= 3);
            // Footer views are subtracted so that the count covers the posts only.
            assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
            View delete = list.getChildAt(0).findViewById(R.id.tv_delete);
            assertTrue(delete.isShown() && delete.getHeight() > 0);
            delete.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
            // After the confirmed delete, the next request the server receives with api_type 5201
            // names p1, the post on the first row.
            assertEquals("p1", server.next("5201").getString("info_id"));

            // the next post's page, opened from its row, deletes it and the list lets it go
            OtherInfoflowListActivityTest.waitFor(() -> list.getChildCount() >= 2);
            // After p1 is gone, the first row holds p2, so its page is the one opened.
            list.getChildAt(0).performClick();
            Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(InfoFlowDetailInfoActivity.class.getName(), page.getComponent().getClassName());
            InfoFlowDetailInfoActivity detail = Robolectric.buildActivity(InfoFlowDetailInfoActivity.class, page).setup().get();
            assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_info_flow_detail_delete));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(detail.isFinishing());
            // Robolectric does not deliver activity results on its own, so the detail screen's
            // result code and intent are handed to the list activity here.
            shadowOf(activity).receiveResult(page, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
            // After both deletes, only p3 remains, and it is now at position 0.
            assertEquals("p3", ((InfoFlowList.InfoFlowEntity) list.getAdapter().getItem(0)).info_id);
            assertEquals("p2", server.next("5201").getString("info_id"));
        }
    }
}
