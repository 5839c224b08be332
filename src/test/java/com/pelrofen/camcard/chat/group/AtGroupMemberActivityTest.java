/*
 * Tests the @ member picker of a group chat against rows written straight into the GroupMembers
 * provider. Each test inserts members, opens AtGroupMemberActivity with EXTRA_GROUP_ID, then reads
 * the names back from the lv_groupmember rows through names(), which first waits for the list to
 * reach an expected size. The tests cover which members are listed, what a row shows, and how the
 * toolbar search narrows the list.
 */
package com.pelrofen.camcard.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.provider.CardContract;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class AtGroupMemberActivityTest {

    /**
     * Inserts one GroupMembers row through the content resolver; status is passed through
     * unchanged, and the tests use 1 for a member still in the group and 0 for one who is not.
     */
    private static void member(Context context, String gid, String uid, String name, int status) {
        ContentValues v = new ContentValues();
        v.put("gid", gid);
        v.put("uid", uid);
        // vcf_id is derived from the uid so each member gets a distinct integer without the caller
        // passing one.
        v.put("vcf_id", uid.hashCode());
        v.put("name", name);
        v.put("status", status);
        context.getContentResolver().insert(CardContract.GroupMembers.CONTENT_URI, v);
    }

    /** The @ picker of a group chat lists the group's present members, without the user and those who left. */
    @Test
    public void listsTheGroupsOtherPresentMembers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        member(app, "g-at", "4101", "Ann Lee", 1);
        member(app, "g-at", "4102", "Bo Chen", 1);
        member(app, "g-at", "4103", "Cy Park", 0);
        // The user's own uid comes from the app key that ChatCallbackHolder's callbacks report, so
        // this row is the one the picker must leave out.
        member(app, "g-at", ChatCallbackHolder.getInstance().getCallbacks().getAppKey(), "Me", 1);
        // A member of another group checks that the picker filters by the group id in the intent.
        member(app, "g-other", "4104", "Di Wu", 1);
        Intent intent = new Intent(app, AtGroupMemberActivity.class).putExtra("EXTRA_GROUP_ID", "g-at");
        AtGroupMemberActivity activity = Robolectric.buildActivity(AtGroupMemberActivity.class, intent).setup().get();
        // Of the five rows, Cy Park is left out for status 0, "Me" for being the user and Di Wu
        // for another group, so exactly two names remain.
        assertEquals("Ann Lee;Bo Chen;", names(activity.findViewById(R.id.lv_groupmember), 2));
    }

    /** A member's row shows the job title in its title line and the company in its company line. */
    @Test
    public void aMembersRowShowsTitleAndCompanyInTheirOwnLines() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The row is built by hand here rather than with member(), because position and company
        // must be set and vcf_id is not.
        ContentValues v = new ContentValues();
        v.put("gid", "g-job");
        v.put("uid", "4301");
        v.put("name", "Ann Lee");
        v.put("status", 1);
        v.put("position", "CTO");
        v.put("company", "Acme");
        app.getContentResolver().insert(CardContract.GroupMembers.CONTENT_URI, v);
        Intent intent = new Intent(app, AtGroupMemberActivity.class).putExtra("EXTRA_GROUP_ID", "g-job");
        ListView list = Robolectric.buildActivity(AtGroupMemberActivity.class, intent).setup().get().findViewById(R.id.lv_groupmember);
        assertEquals("Ann Lee;", names(list, 1));
        // A fresh row view is taken from the adapter, so the check reads what getView binds and
        // does not depend on the list having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("CTO", ((TextView) row.findViewById(R.id.tv_at_group_title)).getText().toString());
        assertEquals("Acme", ((TextView) row.findViewById(R.id.tv_at_group_company)).getText().toString());
    }

    /** The bar's search key opens the search field, and a name typed there keeps the members it matches. */
    @Test
    public void theSearchKeyFindsAMember() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        member(app, "g-find", "4201", "Ann Lee", 1);
        member(app, "g-find", "4202", "Bo Chen", 1);
        Intent intent = new Intent(app, AtGroupMemberActivity.class).putExtra("EXTRA_GROUP_ID", "g-find");
        AtGroupMemberActivity activity = Robolectric.buildActivity(AtGroupMemberActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_groupmember);
        assertEquals("Ann Lee;Bo Chen;", names(list, 2));
        // The search key must exist as a view in the toolbar itself, not only as a menu entry, for
        // performClick to reach it.
        View key = activity.getToolbar().findViewById(R.id.menu_item_search_member);
        assertNotNull("no search key in the bar", key);
        key.performClick();
        SearchView search = (SearchView) activity.getToolbar().getMenu().findItem(R.id.menu_item_search_member).getActionView();
        assertTrue(search.isShown());
        // Passing false sets the text without submitting, so the narrowing below comes from the
        // query text changing alone.
        search.setQuery("Bo", false);
        assertEquals("Bo Chen;", names(list, 1));
    }

    /**
     * Polls up to 500 rounds of a 20 ms sleep and 100 ms of main looper time until the adapter
     * holds count rows, because the members load off the main thread. It then joins every shown
     * name with a trailing ';', so two rows give "Ann Lee;Bo Chen;". If the count is never reached
     * it still returns whatever is listed, and the caller's assertEquals fails showing those
     * names.
     */
    private static String names(ListView list, int count) throws Exception {
        for (int i = 0; i < 500 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_at_group_name)).getText()).append(';');
        }
        return names.toString();
    }
}
