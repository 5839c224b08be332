/*
 * Tests the group member list screen, opened through GroupMemberListFragment.Activity with
 * EXTRA_GROUP_ID. The first test seeds GroupMembers rows directly, checks that only that group's
 * members are listed, then sets the fragment's filter and reloads. The second test starts from the
 * group info screen opened by GroupInfoBaseFragmentTest.open, taps the add slot, adds a card
 * through the picker and waits for the synced member to appear. A SignedInImServer answers the
 * group sync requests 5112 and 5113 and records the 5101 add request.
 */
package com.pelrofen.camcard.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.chat.ChatsDetailFragmentTest;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.provider.CardContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class GroupMemberListFragmentTest {

    /**
     * Inserts one member row whose vcf_id is the uid itself; position is always "Sales" and status
     * is not set.
     */
    private static void member(Context context, String gid, String uid, String name, String company) {
        ContentValues v = new ContentValues();
        v.put("gid", gid);
        v.put("uid", uid);
        v.put("vcf_id", uid);
        v.put("name", name);
        v.put("company", company);
        v.put("position", "Sales");
        context.getContentResolver().insert(CardContract.GroupMembers.CONTENT_URI, v);
    }

    /**
     * Joins every row's name with a trailing ';' without waiting, so callers make sure the list
     * has loaded first.
     */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_member_name);
            sb.append(name.getText()).append(';');
        }
        return sb.toString();
    }

    /** A group's member list shows the members of that group only, and a search narrows it. */
    @Test
    public void listsTheGroupsMembersAndFiltersThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        member(app, "g-list", "4001", "Ann Lee", "Acme");
        member(app, "g-list", "4002", "Bo Chen", "Globex");
        member(app, "g-other", "4003", "Cy Park", "Acme");
        Intent intent = new Intent(app, GroupMemberListFragment.Activity.class).putExtra("EXTRA_GROUP_ID", "g-list");
        GroupMemberListFragment.Activity activity = Robolectric.buildActivity(GroupMemberListFragment.Activity.class, intent)
                .setup().get();
        // A single idle is enough here before reading the rows, unlike the filtered reload below,
        // which is polled.
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.lv_groupmember);
        String shown = names(list);
        assertEquals(2, list.getAdapter().getCount());
        // Contains is used rather than equality, so this checks membership and the count but not
        // the order.
        assertTrue(shown.contains("Ann Lee;") && shown.contains("Bo Chen;"));

        // The screen's first fragment is the member list; filterText is set directly, and
        // refreshMembers reloads with it.
        GroupMemberListFragment fragment = (GroupMemberListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.filterText = "Glob";
        fragment.refreshMembers();
        // "Glob" matches Bo Chen only through his company, Globex, since neither name contains it;
        // the reload is asynchronous, so this polls until one row remains.
        for (int i = 0; i < 500 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Bo Chen;", names(list));
    }

    /**
     * Group info (the user its master) -> the add slot after the avatars: the member list opens with its
     * Add members item; it opens the member picker, a kept card is picked, OK sends it to the group (5101),
     * and the list shows the new member from the group's sync (5112, 5113).
     */
    @Test
    public void addMembersSendsThePickedCardAndListsTheNewMember() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (SignedInImServer server = new SignedInImServer(m -> {
            String type = m.optString("api_type");
            // 5112 returns the group's details with size 2 and 5113 returns one added member, Gus
            // Roe; every other request gets null.
            return "5112".equals(type) ? "{\"ret\":0,\"data\":{\"gid\":\"g-add\",\"gname\":\"Shenzhen makers\",\"master\":\"1000\",\"size\":2,\"capacity\":500,\"in_group\":1}}"
                    : "5113".equals(type) ? "{\"ret\":0,\"data\":[{\"op\":1,\"type\":2,\"mobile\":\"+442079460004\","
                            + "\"vcf_id\":\"1000_cid-Roe.vcf\",\"name\":\"Gus Roe\",\"company\":\"Roe Metals\",\"time\":5}]}"
                    : null;
        })) {
            // The card kept in the card holder is the one the picker later returns.
            long card = CardHolderJobsTest.insertCard(app, "Gus", "Roe", "+44 20 7946 0004", "Roe Metals");
            // uid 1000 matches the master_uid that open() writes, so the existing member is the
            // group's master.
            member(app, "g-add", "1000", "Ann Lee", "Acme");
            LocalGroupInfoFragment.Activity info = GroupInfoBaseFragmentTest.open("g-add");
            // the avatars and the add slot come from a background load (MemberLoadTask)
            View addSlot = info.findViewById(R.id.img_header_2);
            // The add slot gets its click listener only after the background member load, so this
            // polls for that listener.
            for (int i = 0; i < 500 && !addSlot.hasOnClickListeners(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            addSlot.performClick();
            GroupMemberListFragment.Activity activity = Robolectric.buildActivity(GroupMemberListFragment.Activity.class,
                    shadowOf(info).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            MenuItem add = activity.getToolbar().getMenu().findItem(R.id.menu_item_add_member);
            assertTrue(add.isVisible());
            assertEquals("Add members", add.getTitle().toString());
            activity.getToolbar().getMenu().performIdentifierAction(R.id.menu_item_add_member, 0);
            Intent pick = shadowOf(activity).getNextStartedActivity();
            // The picker's result is fed back as if the kept card had been chosen and OK pressed.
            shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, ChatsDetailFragmentTest.pickCard(pick, card));

            JSONObject sent = server.next("5101");
            assertEquals("g-add", sent.getString("gid"));
            // The picked card's name is sent as the first entry of the gmember array.
            assertEquals("Gus Roe", sent.getJSONArray("gmember").getJSONObject(0).getString("name"));
            ListView list = activity.findViewById(R.id.lv_groupmember);
            // The new member arrives through the group sync, not from the pick itself, so this
            // polls until the list holds two rows.
            for (int i = 0; i < 500 && list.getAdapter().getCount() != 2; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("Ann Lee;Gus Roe;", names(list));
        }
    }
}
