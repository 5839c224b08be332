/*
 * Robolectric tests drive the group notification list and the group pages its rows open. They
 * write rows straight into the app's content provider and, where the IM server takes part, run a
 * local SignedInImServer. Most tests first empty the Notify table, build
 * GroupNotificationActivity, and wait in loaded until its adapter holds the expected number of
 * rows. Background work is awaited the same way throughout: a bounded loop sleeps 20 ms and idles
 * the main looper until a view or intent appears. An assertion after the loop fails if the wait
 * ran out.
 */
package com.pelrofen.camcard.chat.group;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.message.data.DpsCardUpdateMessage;
import com.pelrofen.util.MessageUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class GroupNotificationActivityTest {

    /**
     * Inserts one notification row of type 12. Its content column holds the given JSON as a
     * string, and its time column orders it against the other rows. The data1 column is left
     * unset, unlike the invitation rows the tests build by hand.
     */
    private static void notify(Context app, JSONObject content, long time) {
        ContentValues v = new ContentValues();
        v.put("type", 12);
        v.put("time", time);
        v.put("content", content.toString());
        app.getContentResolver().insert(CardContract.Notify.CONTENT_URI, v);
    }

    /**
     * Returns the notification list once its adapter reports exactly rows items, or when the loop
     * gives up; it does not fail by itself, so each caller checks the count or a row afterwards.
     * Each of at most 500 passes sleeps 20 ms and runs up to 100 ms of main-looper work, giving
     * the activity's background load time to post its result.
     */
    private static ListView loaded(GroupNotificationActivity activity, int rows) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv_group_notification);
        // The count is read before each pass, so a list that already holds rows items returns
        // without sleeping.
        for (int i = 0; i < 500 && list.getAdapter().getCount() != rows; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return list;
    }

    /**
     * A request to join a group is listed with the applicant, the group and agree/refuse until it is answered;
     * an invitation to a group says who invites the user to which group.
     */
    @Test
    public void listsAJoinRequestWithItsAnswers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Emptying the whole Notify table first means the two rows counted below are just the ones
        // this test writes.
        app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, null, null);
        JSONObject apply = new JSONObject().put("gid", "g-9").put("gname", "Sales team").put("uid", "7001")
                .put("name", "Dan Wu").put("msg", "Please let me in");
        notify(app, apply, 5L);
        // a card update notice that arrives again is written over its own row, not over the request
        DpsCardUpdateMessage update = new DpsCardUpdateMessage(new JSONObject().put("Vcf_id", "c-1.vcf").put("Vcf_data", "{}"));
        // The same update is saved twice with the same user and time, and the count below still
        // stays at 2: the request and the invitation. So neither copy of the card update shows in
        // this list.
        MessageUtil.saveDpsCardUpdateMessage(app, update, "u-1", 6L, 0);
        MessageUtil.saveDpsCardUpdateMessage(app, update, "u-1", 6L, 0);

        // The invitation row is type 3 and carries its group id in data1 as well as in its JSON.
        // Its time 4 is earlier than the request's 5.
        ContentValues invite = new ContentValues();
        invite.put("type", 3);
        invite.put("time", 4L);
        invite.put("data1", "g-3");
        invite.put("content", new JSONObject().put("gid", "g-3").put("gname", "Trade Fair").put("from_uid", "7003")
                .put("from_name", "Eve Ng").toString());
        app.getContentResolver().insert(CardContract.Notify.CONTENT_URI, invite);

        GroupNotificationActivity activity = Robolectric.buildActivity(GroupNotificationActivity.class).setup().get();
        // With the request at time 5 and the invitation at time 4, the request is row 0 and the
        // invitation row 1, so the later time comes first.
        ListView list = loaded(activity, 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Eve Ng invited you to join Trade Fair",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_msg)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dan Wu", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The group line is the join string resource with the group name appended directly, with
        // no separator.
        assertEquals(app.getString(R.string.cc_630_group_notifi_join) + "Sales team",
                ((TextView) row.findViewById(R.id.tv_gname)).getText().toString());
        // The request has not been answered, so both answer buttons must show.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_agree).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_refuse).getVisibility());
    }

    /** Deleting a notification with a long press removes that one only. */
    @Test
    public void aLongPressDeletesThatNotificationOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, null, null);
        // Two requests to the same group come from different users, at times 5 and 6, so Eve Ng's
        // later row is first in the list.
        notify(app, new JSONObject().put("gid", "g-9").put("uid", "7001").put("name", "Dan Wu"), 5L);
        notify(app, new JSONObject().put("gid", "g-9").put("uid", "7002").put("name", "Eve Ng"), 6L);
        GroupNotificationActivity activity = Robolectric.buildActivity(GroupNotificationActivity.class).setup().get();
        ListView list = loaded(activity, 2);

        // The long-click listener is called directly for position 0, with no view and id 0, and it
        // opens the confirm dialog; the dialog's positive button does the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the delete and any work it posts finish before the provider is queried.
        ShadowLooper.idleMainLooper();

        // This reads the provider, not the list, so the check is on what was stored.
        Cursor c = app.getContentResolver().query(CardContract.Notify.CONTENT_URI, new String[] {"content"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Dan Wu's row is the one left, so position 0 was Eve Ng's row at time 6, and only that
        // row was deleted.
        assertEquals("Dan Wu", new JSONObject(c.getString(0)).getString("name"));
        c.close();
    }

    /**
     * An invitation to a group that the IM server tells of is told in a notification, whose tap opens the
     * group notices with the invitation.
     */
    @Test
    public void aNotifiedInvitationOpensTheGroupNotices() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, null, null);
        String invited = new JSONObject().put("ret", 0).put("data", new org.json.JSONArray().put(new JSONObject().put("type", 3).put("time", 9)
                .put("content", new JSONObject().put("gid", "g-4").put("gname", "Trade Fair").put("from_uid", "7003").put("from_name", "Eve Ng")
                        .put("users", new org.json.JSONArray().put(new JSONObject().put("uid", "1000").put("name", "Ann Lee").put("join", 0)))))).toString();
        // told arms the server's reply. The lambda returns the invitation for an api_type 5114
        // message only while told is true, and getAndSet(false) disarms it, so at most one such
        // request gets the invitation and every other message gets null.
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        // Try-with-resources closes the server even when an assertion inside fails.
        try (com.pelrofen.camcard.chat.SignedInImServer server = new com.pelrofen.camcard.chat.SignedInImServer(
                m -> "5114".equals(m.optString("api_type")) && told.getAndSet(false) ? invited : null)) {
            // a group that the user's list holds
            ContentValues group = new ContentValues();
            group.put("gid", "g-4");
            group.put("gname", "Trade Fair");
            app.getContentResolver().insert(CardContract.Groups.CONTENT_URI, group);
            // The reply is armed only after the group row exists, so a 5114 request made before
            // this point gets null back.
            told.set(true);
            // Pushing this 5006 message is what the test expects to lead to the system
            // notification polled for below.
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":4}}");
            android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Waits up to 250 passes of 20 ms for the shadow NotificationManager to hold a
            // notification; if none arrives, get(0) below throws.
            for (int i = 0; i < 250 && org.robolectric.Shadows.shadowOf(manager).getAllNotifications().isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The intent saved in the notification's PendingIntent is what a tap on it would send.
            android.content.Intent tap = org.robolectric.Shadows.shadowOf(org.robolectric.Shadows.shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
            // Resolving the intent through the package manager checks that it targets
            // GroupNotificationActivity.
            assertEquals(GroupNotificationActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
            // The activity is started with that same tapped intent, and it must list the
            // invitation from the server's answer.
            GroupNotificationActivity activity = Robolectric.buildActivity(GroupNotificationActivity.class, tap).setup().get();
            ListView list = loaded(activity, 1);
            assertEquals("Eve Ng invited you to join Trade Fair",
                    ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_msg)).getText().toString());
        }
    }

    /**
     * An invitation to a group that the user's list does not hold opens the group's public details, where the
     * owner's settings do not show; Apply with a note, as the group checks who joins, sends the request and
     * opens the group chat.
     */
    @Test
    public void anInvitationToAnUnknownGroupIsAppliedFor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, null, null);
        // This server answers null to every pushed message; the group's details come from the HTTP
        // context added below.
        try (com.pelrofen.camcard.chat.SignedInImServer server = new com.pelrofen.camcard.chat.SignedInImServer(m -> null)) {
            // Gives the user a card of their own through the helper in NewCardsActivityTest.
            com.pelrofen.camcard.connections.NewCardsActivityTest.ownCard(app.getContentResolver());
            // The glink lookup returns group g-6 with owner 7009, join_check 1 and is_public 1,
            // whatever the request holds.
            server.http.createContext("/get_group_info_by_glink", exchange -> {
                byte[] group = "{\"ret\":0,\"data\":{\"gid\":\"g-6\",\"gname\":\"Makers\",\"master\":\"7009\",\"join_check\":1,\"is_public\":1}}".getBytes();
                // The length sent is the byte count of the body.
                exchange.sendResponseHeaders(200, group.length);
                exchange.getResponseBody().write(group);
                exchange.close();
            });
            ContentValues invite = new ContentValues();
            invite.put("type", 3);
            invite.put("time", 4L);
            invite.put("data1", "g-6");
            invite.put("content", new JSONObject().put("gid", "g-6").put("gname", "Makers").put("from_uid", "7009")
                    .put("from_name", "Eve Ng").toString());
            app.getContentResolver().insert(CardContract.Notify.CONTENT_URI, invite);
            GroupNotificationActivity notices = Robolectric.buildActivity(GroupNotificationActivity.class).setup().get();
            ListView list = loaded(notices, 1);
            // Clicking the invitation row starts ServerGroupInfoFragment.Activity. The test takes
            // that started intent and builds the activity from it, made visible so that isShown
            // can be checked.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ServerGroupInfoFragment.Activity group = Robolectric.buildActivity(ServerGroupInfoFragment.Activity.class,
                    org.robolectric.Shadows.shadowOf(notices).getNextStartedActivity()).setup().visible().get();
            TextView name = group.findViewById(R.id.tv_groupinfo_groupname);
            // Waits up to 500 passes for the group name to arrive from the HTTP context.
            for (int i = 0; i < 500 && name.getText().length() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("Makers", name.getText().toString());
            // The owner's settings panel must not be shown to this user.
            assertEquals(false, group.findViewById(R.id.container_groupinfo_setting_panel).isShown());

            // Apply opens a note dialog, since join_check is 1; idling lets the dialog appear
            // before it is read as the latest one.
            group.findViewById(R.id.btn_apply_join_group).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
            // editText from GroupInfoBaseFragmentTest finds the note's text field among the
            // dialog's views.
            GroupInfoBaseFragmentTest.editText(note.getWindow().getDecorView()).setText("Met you at the fair");
            note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The 5120 request read back from the server must carry the group id and the note
            // typed above.
            JSONObject applied = server.next("5120");
            assertEquals("g-6", applied.getString("gid"));
            assertEquals("Met you at the fair", applied.getString("msg"));
            android.content.Intent chat = null;
            // The chat does not start at once, so the loop polls the group activity's started
            // intents until one appears.
            for (int i = 0; i < 500 && chat == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                chat = org.robolectric.Shadows.shadowOf(group).getNextStartedActivity();
            }
            assertEquals("g-6", chat.getStringExtra("EXTRA_GROUP_ID"));
        }
    }
    /** An expired group link (as a camcardweb openglink link opens it) says so at the top of its page, over the group's empty details. */
    @Test
    public void anExpiredGroupLinkSaysSo() throws Exception {
        // This test needs no Notify rows, so it leaves that table as it is.
        Context app = RuntimeEnvironment.getApplication();
        try (com.pelrofen.camcard.chat.SignedInImServer server = new com.pelrofen.camcard.chat.SignedInImServer(m -> null)) {
            server.http.createContext("/get_group_info_by_glink", exchange -> {
                // The lookup answers with ret 5500 and an expire_time in data, which the page must
                // show as an expired link.
                byte[] expired = "{\"ret\":5500,\"data\":{\"expire_time\":1767139200000}}".getBytes();
                exchange.sendResponseHeaders(200, expired.length);
                exchange.getResponseBody().write(expired);
                exchange.close();
            });
            // The link page is opened directly with a group link, from-type 2 and the apply button
            // requested.
            android.content.Intent link = new android.content.Intent(app, ServerGroupInfoFragment.Activity.class)
                    .putExtra("EXTRA_GROUP_LINK", "g-link").putExtra("EXTRA_FROM_TYPE", 2).putExtra("EXTRA_SHOW_APPLY_BTN", true);
            ServerGroupInfoFragment.Activity group = Robolectric.buildActivity(ServerGroupInfoFragment.Activity.class, link).setup().visible().get();
            TextView title = group.findViewById(R.id.tv_expired_title);
            // Waits for the expired title's text to be filled in.
            for (int i = 0; i < 500 && title.getText().length() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(app.getString(R.string.cc_630_group_link_invalid_title), title.getText().toString());
            // "At the top" means the title's y in the window is above a quarter of the decor
            // height; for a decor 800 px high, the title must start above 200 px.
            int[] at = new int[2];
            title.getLocationInWindow(at);
            assertEquals(true, at[1] < group.getWindow().getDecorView().getHeight() / 4);
        }
    }

    /**
     * An invitation to a group that the user's list holds, not yet joined: its row opens the invitation's page with
     * the group's name; Accept, as the user has a card, asks the IM server to join (5102 with the card's name) and
     * opens the group's chat; Refuse on another invitation leaves the group (5103) and drops it from the list.
     */
    @Test
    public void anInvitationToAListedGroupIsAcceptedOrRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, null, null);
        try (com.pelrofen.camcard.chat.SignedInImServer server = new com.pelrofen.camcard.chat.SignedInImServer(m -> null)) {
            com.pelrofen.camcard.connections.NewCardsActivityTest.ownCard(app.getContentResolver());
            // Two listed groups have invitation times 4 and 5. Each group gets a group row, a
            // member row for user 1000 with status 0, and an invitation row naming Eve Ng.
            for (String[] g : new String[][] {{"g-7", "Trade Fair", "4"}, {"g-8", "Golf club", "5"}}) {
                ContentValues group = new ContentValues();
                group.put("gid", g[0]);
                group.put("gname", g[1]);
                app.getContentResolver().insert(CardContract.Groups.CONTENT_URI, group);
                ContentValues me = new ContentValues();
                me.put("gid", g[0]);
                me.put("uid", "1000");
                me.put("vcf_id", 1);
                me.put("status", 0);
                app.getContentResolver().insert(CardContract.GroupMembers.CONTENT_URI, me);
                ContentValues invite = new ContentValues();
                invite.put("type", 3);
                invite.put("time", Long.parseLong(g[2]));
                invite.put("data1", g[0]);
                invite.put("content", new JSONObject().put("gid", g[0]).put("gname", g[1]).put("from_uid", "7009")
                        .put("from_name", "Eve Ng").put("users", new org.json.JSONArray()
                                .put(new JSONObject().put("uid", "1000").put("name", "Ann Lee").put("join", 0))).toString());
                app.getContentResolver().insert(CardContract.Notify.CONTENT_URI, invite);
            }
            GroupNotificationActivity notices = Robolectric.buildActivity(GroupNotificationActivity.class).setup().get();
            ListView list = loaded(notices, 2);
            // The Trade Fair row is found from its message text rather than from the times, so the
            // test does not rest on the list order.
            int fair = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_msg)).getText().toString()
                    .endsWith("Trade Fair") ? 0 : 1;
            list.performItemClick(list.getAdapter().getView(fair, null, list), fair, fair);
            android.content.Intent page = org.robolectric.Shadows.shadowOf(notices).getNextStartedActivity();
            // The join page is built visible so the accept button has a laid-out height to check.
            JoinGroupFragment.Activity join = Robolectric.buildActivity(JoinGroupFragment.Activity.class, page).setup().visible().get();
            TextView name = join.findViewById(R.id.tv_groupinfo_groupname);
            for (int i = 0; i < 500 && name.getText().length() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("Trade Fair", name.getText().toString());
            View accept = join.findViewById(R.id.button_accept);
            assertEquals(true, accept.isShown() && accept.getHeight() > 0);
            accept.performClick();
            // The 5102 request must name the accepted group g-7.
            JSONObject joined = server.next("5102");
            assertEquals("g-7", joined.getString("gid"));
            android.content.Intent chat = null;
            // Polls the join page's started activities until the chat is opened.
            for (int i = 0; i < 500 && chat == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                chat = org.robolectric.Shadows.shadowOf(join).getNextStartedActivity();
            }
            assertEquals("g-7", chat.getStringExtra("EXTRA_GROUP_ID"));
            // The stored state of user 1000 in g-7 must change from the status 0 written above to
            // 1.
            assertEquals(1, com.pelrofen.camcard.chat.image.ChatHelper.getGroupState(app, "g-7", "1000"));

            // The golf invitation is whichever row is not the fair's: with fair 0, golf is 1, and
            // the reverse.
            int golf = 1 - fair;
            list.performItemClick(list.getAdapter().getView(golf, null, list), golf, golf);
            JoinGroupFragment.Activity refuse = Robolectric.buildActivity(JoinGroupFragment.Activity.class,
                    org.robolectric.Shadows.shadowOf(notices).getNextStartedActivity()).setup().visible().get();
            refuse.findViewById(R.id.button_refuse).performClick();
            assertEquals("g-8", server.next("5103").getString("gid"));
            // Waits for the refused page to finish by itself after the 5103 request.
            for (int i = 0; i < 500 && !refuse.isFinishing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(true, refuse.isFinishing());
            // Refusing must also remove g-8 from the local groups.
            assertEquals(false, com.pelrofen.camcard.chat.image.ChatHelper.hasLocalGroup(app, "g-8"));
        }
    }
}
