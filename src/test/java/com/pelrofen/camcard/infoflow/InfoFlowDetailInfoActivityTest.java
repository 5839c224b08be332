/*
 * Runs the post detail page against a local IM server whose reply function picks each answer by
 * the message's api_type. In most tests, 5216 is answered with a post, 5205 with the likes list,
 * and any other type with null. The page is opened by an id extra, by an app link passed through
 * the link screen, or with the post entity handed in, possibly from a feed row. Tests use the
 * shared waitFor helper for background answers before checking texts, shown actions and share
 * targets. A held CompletableFuture lets a test check the page first and release the server's
 * reply later.
 */
package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.RecentChatList;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.webview.WebUrlRedirectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** A post opened by its id, as a link to it does: the server's post, its poster and who liked it show, and Share hands it to a chat, its panel offering none of the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoFlowDetailInfoActivityTest {

    @Test
    public void thePostShowsAndShareSendsItToAChat() throws Exception {
        // Here 5216 yields post o1 by uid 2000 with reliable_num 1, and 5205 yields one like by
        // uid 2001 with state 1.
        try (SignedInImServer server = new SignedInImServer(m -> "5216".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"info_id\":\"o1\",\"uid\":\"2000\",\"time\":2000,\"type\":1,"
                + "\"reliable_num\":1,\"content\":{\"text\":\"Our new plant\"}}}"
                : "5205".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":[{\"uid\":\"2001\",\"state\":1,\"time\":5000}]}" : null)) {
            // The user is given a card of their own before the page opens.
            OtherInfoflowListActivityTest.giveMeACard();
            // Short cards map server ids to names, 2001 for the liker and 2000 for the poster, so
            // the page can show names; the same ContentValues is reused, so the second row keeps
            // type 1.
            ContentValues liker = new ContentValues();
            liker.put("s_id", "2001");
            liker.put("name", "Bo Chen");
            liker.put("type", 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(CardContract.ShortCard.CONTENT_URI, liker);
            liker.put("s_id", "2000");
            liker.put("name", "Cy Diaz");
            RuntimeEnvironment.getApplication().getContentResolver().insert(CardContract.ShortCard.CONTENT_URI, liker);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoFlowDetailInfoActivity.class)
                    .putExtra("EXTRA_INFO_ID", "o1");
            // setup() opens the page, but post o1 loads in the background, hence the wait on the
            // content text below.
            InfoFlowDetailInfoActivity activity = Robolectric.buildActivity(InfoFlowDetailInfoActivity.class, intent).setup().get();
            TextView content = activity.findViewById(R.id.tv_info_flow_detail_content);
            OtherInfoflowListActivityTest.waitFor(() -> content.getText().length() > 0);
            assertEquals("Our new plant", content.getText().toString());
            assertEquals("Post details", activity.getToolbar().getTitle().toString());
            // the poster shows by name
            assertEquals("Cy Diaz", ((TextView) activity.findViewById(R.id.tv_info_flow_detail_name)).getText().toString());
            // the one who liked it is listed by name
            RecyclerView likes = activity.findViewById(R.id.rv_info_flow_detail_likes);
            // The likes list binds later than the post, so the wait covers both its single child
            // and that child's name.
            OtherInfoflowListActivityTest.waitFor(() -> likes.getChildCount() == 1
                    && "Bo Chen".equals(((TextView) likes.getChildAt(0).findViewById(R.id.tv_like_name)).getText().toString()));
            assertEquals("Bo Chen", ((TextView) likes.getChildAt(0).findViewById(R.id.tv_like_name)).getText().toString());
            // and counted in words that read right for one
            assertEquals("Likes: 1", ((TextView) activity.findViewById(R.id.tv_info_flow_detail_like_count)).getText().toString());

            // Share offers the app's contacts beside the other apps
            activity.findViewById(R.id.btn_info_flow_detail_share).performClick();
            // The share dialog appears under tag ISShare only after the click, and its recycler
            // fills later still, so both are awaited in turn.
            OtherInfoflowListActivityTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ISShare") != null);
            RecyclerView targets = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ISShare"))
                    .getDialog().findViewById(R.id.recycler_view);
            OtherInfoflowListActivityTest.waitFor(() -> targets.getChildCount() > 0);
            // and none of the app's own screens that take a shared text
            List<String> own = new ArrayList<>();
            // Collects the labels of the app's own activities that take a plain-text share; the
            // post screen's label must be among them, so the exclusion check below is not run
            // against an empty list.
            for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND)
                    .setType("text/plain").setPackage(activity.getPackageName()), 0)) {
                own.add(info.loadLabel(activity.getPackageManager()).toString());
            }
            assertTrue(own.contains(activity.getString(R.string.cc_info_flow_guide_create)));
            // Each target row is checked: the contacts item is counted and clicked, and any other
            // label must not be one of the app's own screens; the count must end at exactly 1.
            int contacts = 0;
            for (int i = 0; i < targets.getChildCount(); i++) {
                View target = targets.getChildAt(i);
                String name = ((TextView) target.findViewById(R.id.list_name_id)).getText().toString();
                // the panel's own contacts item, once; the chat list's share entry bears the same words
                if (name.equals(activity.getString(R.string.cc_670_title_shore_to_contacts))) {
                    contacts++;
                    target.performClick();
                } else {
                    assertFalse(name, own.contains(name));
                }
            }
            assertEquals(1, contacts);
            // Clicking contacts starts the recent chat list with the post as JSON in
            // EXTRA_MESSAGE_INFO; its content holds the post text as ccim1_title and a URL
            // containing the id.
            Intent chats = shadowOf(activity).getNextStartedActivity();
            assertEquals(RecentChatList.Activity.class.getName(), chats.getComponent().getClassName());
            JSONObject post = new JSONObject(chats.getStringExtra("EXTRA_MESSAGE_INFO")).getJSONObject("content");
            assertEquals("Our new plant", post.getString("ccim1_title"));
            assertTrue(post.getString("ccim2_url").contains("o1"));
        }
    }

    /** A post opened from an app link, its answer held by the server: Like and Chat show once the post is there, none before. */
    @Test
    public void aLinkedPostShowsItsActionsOnceItIsThere() throws Exception {
        // Completed by the test; orTimeout fails it after 20 seconds, so a server thread blocked
        // in join is released even if the test never completes it.
        CompletableFuture<String> held = new CompletableFuture<>();
        try (SignedInImServer server = new SignedInImServer(m -> "5216".equals(m.optString("api_type"))
                ? held.orTimeout(20, TimeUnit.SECONDS).join() : "5205".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":[]}" : null)) {
            InfoFlowDetailInfoActivity activity = openByLink("o8");
            View like = activity.findViewById(R.id.btn_info_flow_detail_like);
            View chat = activity.findViewById(R.id.btn_info_flow_detail_chat);
            // Checked while the 5216 reply is still held, so neither action may be visible before
            // the post arrives.
            assertFalse(like.isShown() || chat.isShown());
            // Releasing the reply lets the background load finish; the content wait below then
            // covers the page update.
            held.complete("{\"ret\":0,\"data\":{\"info_id\":\"o8\",\"uid\":\"2000\",\"time\":2000,\"type\":1,\"content\":{\"text\":\"Open day\"}}}");
            TextView content = activity.findViewById(R.id.tv_info_flow_detail_content);
            OtherInfoflowListActivityTest.waitFor(() -> content.getText().length() > 0);
            assertEquals("Open day", content.getText().toString());
            assertTrue(like.isShown() && chat.isShown());
        }
    }

    /** A linked post the server does not know (a success answer without the post): its loader stops nothing, no action shows and the page stays. */
    @Test
    public void aLinkedUnknownPostStopsNothing() throws Exception {
        // Gathers any exception that escapes a thread, so a crash in the background loader makes
        // the list non-empty.
        List<Throwable> stopped = new ArrayList<>();
        // The default handler is process-wide, so the previous one is saved here and restored in
        // finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> stopped.add(e));
        // Unlike the other tests, 5216 has no branch here and falls to the null reply.
        try (SignedInImServer server = new SignedInImServer(m -> "5205".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":[]}" : null)) {
            InfoFlowDetailInfoActivity activity = openByLink("o9");
            // Waits up to 20 seconds for each thread named InfoFlowDetail to end, so its outcome
            // is in before the checks.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("InfoFlowDetail".equals(thread.getName())) thread.join(20000);
            }
            // Runs what the loader posted to the main thread before the page is inspected.
            ShadowLooper.idleMainLooper();
            assertEquals(new ArrayList<>(), stopped);
            assertFalse(activity.findViewById(R.id.btn_info_flow_detail_like).isShown() || activity.findViewById(R.id.btn_info_flow_detail_chat).isShown());
            assertFalse(activity.isFinishing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** A feed row's post that the server no longer has (a success answer without the post): its Like, Chat and Share, link line, related company and related person go, so no tap reaches them, and the page stays. */
    @Test
    public void aFeedPostGoneFromTheServerLeavesNoActions() throws Exception {
        // Held so the page can first be checked as built from the feed row's data, before the
        // server's reply for the post arrives.
        CompletableFuture<String> held = new CompletableFuture<>();
        // 5204 answers the feed with post o5 carrying a link, one related company and one related
        // person; 5216 is held, and 5205 gives no likes.
        try (SignedInImServer server = new SignedInImServer(m -> "5216".equals(m.optString("api_type")) ? held.orTimeout(20, TimeUnit.SECONDS).join()
                : "5204".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":[{\"info_id\":\"o5\",\"uid\":\"2000\",\"time\":2000,\"type\":1,\"content\":{\"text\":\"Gone soon\",\"link\":{\"url\":\"https://example.com/a\",\"title\":\"Our page\"},"
                + "\"template\":{\"related_corp_ids\":[\"c3\"],\"related_corp_names\":[\"Tidewater Freight\"],\"related_user_ids\":[\"2001\"],\"related_user_names\":[\"Maja Lind\"]}}}]}"
                : "5205".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":[]}" : null)) {
            // A bare host activity carries the feed fragment, and commitNow adds it at once so its
            // view exists; INFOFLOW_TYPE is the same type 1 as the post.
            ActionBarActivity host = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
            InfoFlowListFragment feed = new InfoFlowListFragment();
            Bundle args = new Bundle();
            args.putInt("INFOFLOW_TYPE", 1);
            feed.setArguments(args);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
            ListView list = feed.getView().findViewById(R.id.lv_info_flow);
            // Waits until the list holds a row beyond its headers, then clicks the first post row
            // after them.
            OtherInfoflowListActivityTest.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
            list.getChildAt(list.getHeaderViewsCount()).performClick();
            // The row click starts the page for a result, so the intent is taken from the
            // for-result record.
            Intent page = shadowOf(host).getNextStartedActivityForResult().intent;
            InfoFlowDetailInfoActivity activity = Robolectric.buildActivity(InfoFlowDetailInfoActivity.class, page).setup().get();
            View like = activity.findViewById(R.id.btn_info_flow_detail_like);
            View chat = activity.findViewById(R.id.btn_info_flow_detail_chat);
            View link = activity.findViewById(R.id.tv_info_flow_detail_link);
            View companies = activity.findViewById(R.id.tv_info_flow_detail_related_companies);
            View people = activity.findViewById(R.id.tv_info_flow_detail_related_users);
            // Before the reply arrives, the actions, link and related lines show from the row's
            // data.
            assertTrue(like.isShown() && chat.isShown() && link.isShown() && companies.isShown() && people.isShown());
            // A success answer with no data; the checks below expect every action and line to be
            // hidden afterwards while the page stays open.
            held.complete("{\"ret\":0}");
            OtherInfoflowListActivityTest.waitFor(() -> !like.isShown());
            assertFalse(like.isShown() || chat.isShown() || activity.findViewById(R.id.btn_info_flow_detail_share).isShown());
            assertFalse(link.isShown() || companies.isShown() || people.isShown());
            assertFalse(activity.isFinishing());
        }
    }

    /** The post's page as an app link to it opens it, through the app's link screen. */
    private static InfoFlowDetailInfoActivity openByLink(String infoId) {
        // The camcardweb link carries info_id as a query parameter and is aimed at the link
        // screen, whose started intent is then used to build the detail page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("camcardweb://camcard/InfoFlowDetail?info_id=" + infoId))
                .setClassName(RuntimeEnvironment.getApplication(), WebUrlRedirectActivity.class.getName());
        // The link screen is only set up so it forwards; its own state is not checked.
        Robolectric.buildActivity(WebUrlRedirectActivity.class, link).setup();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(InfoFlowDetailInfoActivity.class, intent).setup().get();
    }

    /**
     * Another person's post opened from a list row (the post handed in): Like, as the user has a card, counts the
     * like in words that read right and tells the server (5206); a second tap takes it back.
     */
    @Test
    public void aLikeOnThePostsPageCountsAndReachesTheServer() throws Exception {
        // The same JSON is both the handed-in post and the 5216 reply, so the page's copy and the
        // server's agree.
        String o3 = "{\"info_id\":\"o3\",\"uid\":\"2000\",\"time\":2000,\"type\":1,\"examine_state\":1,\"content\":{\"text\":\"Hiring welders\"}}";
        try (SignedInImServer server = new SignedInImServer(m -> "5216".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":" + o3 + "}" : "5205".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":[]}" : null)) {
            OtherInfoflowListActivityTest.giveMeACard();
            // The entity is built through the list parser, as a feed answer would produce it, then
            // handed in as an extra.
            InfoFlowList.InfoFlowEntity post = new InfoFlowList(new JSONObject("{\"ret\":0,\"data\":[" + o3 + "]}")).data[0];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoFlowDetailInfoActivity.class)
                    .putExtra("EXTRA_INFO_FLOW_ENTITY", post);
            InfoFlowDetailInfoActivity activity = Robolectric.buildActivity(InfoFlowDetailInfoActivity.class, intent).setup().get();
            TextView count = activity.findViewById(R.id.tv_info_flow_detail_like_count);
            View like = activity.findViewById(R.id.btn_info_flow_detail_like);
            // the page has its post and likes from the server before the tap
            long loaded = System.currentTimeMillis() + 1500;
            OtherInfoflowListActivityTest.waitFor(() -> System.currentTimeMillis() > loaded);
            assertTrue(like.isShown() && like.getHeight() > 0);
            like.performClick();
            // The selected state flips after the tap; the count goes from 0 to 1, and back to 0
            // after the second tap.
            OtherInfoflowListActivityTest.waitFor(() -> like.isSelected());
            assertEquals("Likes: 1", count.getText().toString());
            // Blocks for the 5206 message the like sends and checks that it names o3.
            JSONObject liked = server.next("5206");
            assertEquals("o3", liked.getString("info_id"));
            like.performClick();
            OtherInfoflowListActivityTest.waitFor(() -> !like.isSelected());
            assertEquals("Likes: 0", count.getText().toString());
        }
    }

    /** Posts opened from the feed (the post handed in), one naming one company and one person, one two of each: the page's words read right for each. */
    @Test
    public void aPostsRelatedCompaniesAndPeopleReadRightForOneAndForTwo() throws Exception {
        // Post o6 names one company and one person, o7 names two of each; words holds the expected
        // singular and plural lines at the same index.
        String[] posts = {"{\"info_id\":\"o6\",\"uid\":\"2000\",\"time\":2000,\"type\":1,\"content\":{\"text\":\"Signed\",\"template\":{"
                + "\"related_corp_ids\":[\"c3\"],\"related_corp_names\":[\"Tidewater Freight\"],\"related_user_ids\":[\"2001\"],\"related_user_names\":[\"Maja Lind\"]}}}",
                "{\"info_id\":\"o7\",\"uid\":\"2000\",\"time\":2000,\"type\":1,\"content\":{\"text\":\"Met at the fair\",\"template\":{"
                + "\"related_corp_ids\":[\"c1\",\"c2\"],\"related_corp_names\":[\"Acme\",\"Beta Steel\"],"
                + "\"related_user_ids\":[\"2001\",\"2002\"],\"related_user_names\":[\"Bo Chen\",\"Cy Park\"]}}}"};
        String[][] words = {{"Related company: Tidewater Freight", "Related person: Maja Lind"},
                {"Related companies: Acme, Beta Steel", "Related people: Bo Chen, Cy Park"}};
        // The reply picks the post by the info_id inside api_content: o6 gets index 0, any other
        // id gets index 1.
        try (SignedInImServer server = new SignedInImServer(m -> "5216".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":" + posts["o6".equals(m.optJSONObject("api_content").optString("info_id")) ? 0 : 1] + "}"
                : "5205".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":[]}" : null)) {
            // Each post opens a fresh page, and the related lines are read right after setup, from
            // the entity handed in.
            for (int i = 0; i < posts.length; i++) {
                InfoFlowList.InfoFlowEntity post = new InfoFlowList(new JSONObject("{\"ret\":0,\"data\":[" + posts[i] + "]}")).data[0];
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoFlowDetailInfoActivity.class)
                        .putExtra("EXTRA_INFO_FLOW_ENTITY", post);
                InfoFlowDetailInfoActivity activity = Robolectric.buildActivity(InfoFlowDetailInfoActivity.class, intent).setup().get();
                assertEquals(words[i][0], ((TextView) activity.findViewById(R.id.tv_info_flow_detail_related_companies)).getText().toString());
                assertEquals(words[i][1], ((TextView) activity.findViewById(R.id.tv_info_flow_detail_related_users)).getText().toString());
            }
        }
    }
}
