package com.pelrofen.camcard.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;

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
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.lv_groupmember);
        String shown = names(list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shown.contains("Ann Lee;") && shown.contains("Bo Chen;"));

        GroupMemberListFragment fragment = (GroupMemberListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.filterText = "Glob";
        fragment.refreshMembers();
        for (int i = 0; i < 500 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Bo Chen;", names(list));
    }
}
