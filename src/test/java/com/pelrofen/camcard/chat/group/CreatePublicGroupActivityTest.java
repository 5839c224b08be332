/*
 * Tests the public group creation screen step by step, with a SignedInImServer standing in for the
 * IM server. The chooser helper taps a field, finds its dialog fragment by tag and clicks a parent
 * row and then a child row. The message helper reads the latest dialog's text so validation errors
 * can be checked. The first test follows the whole path up to the 5100 create request. The second
 * test clears the static location caches around itself so the region chooser loads its lists in
 * Traditional Chinese.
 */
package com.pelrofen.camcard.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.chat.image.LocationCache;
import com.pelrofen.camcard.discoverymodule.fragments.ChooseDoubleItemDialogFragment;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Creating a public group: name and introduction, then industry and region from the chooser, then submit. */
@RunWith(RobolectricTestRunner.class)
public class CreatePublicGroupActivityTest {

    /** Opens the chooser with a tap on the field and picks row parent, then its child row child. */
    static void choose(CreatePublicGroupActivity activity, int field, String tag, int parent, int child) throws Exception {
        // The tap only queues the dialog fragment's transaction, so the main looper is idled
        // before the fragment can be found by its tag.
        activity.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        Dialog dialog = chooser.getDialog();
        ListView parents = dialog.findViewById(R.id.lv_province);
        // The parent list fills in the background, so this polls for up to about 10 s until it has
        // rows; clicking an empty list would fail.
        for (int i = 0; i < 500 && parents.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Position and id are both given as the index, so the chooser can use either one.
        parents.performItemClick(null, parent, parent);
        ListView children = dialog.findViewById(R.id.lv_city);
        children.performItemClick(null, child, child);
        // Idling lets the child click's result reach the activity's field before the caller reads
        // it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the android.R.id.message text of the most recently shown dialog, which is where the
     * screen puts its validation errors.
     */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theGroupIsCreatedWithTheChosenIndustryAndRegion() throws Exception {
        // Only requests with api_type 5100 get a reply, a success with gid g-1; every other
        // request gets null from the lambda.
        try (SignedInImServer server = new SignedInImServer(m -> "5100".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"gid\":\"g-1\"}" : null)) {
            CreatePublicGroupActivity activity = Robolectric.buildActivity(CreatePublicGroupActivity.class).setup().get();
            // Next and Create first name what is left empty
            shadowOf(activity).clickMenuItem(2);
            // Both empty fields are named in one message, joined by a comma.
            assertEquals("Group name,Introduction cannot be empty", message());
            ((EditText) activity.findViewById(R.id.et_group_name)).setText("Shenzhen makers");
            ((EditText) activity.findViewById(R.id.et_group_introduce)).setText("Hardware people meet here");
            // With name and introduction filled in, this press moves on to the step with industry
            // and region.
            shadowOf(activity).clickMenuItem(2);

            choose(activity, R.id.tv_group_industry, "CreatePublicGroupActivity_INDUSTRY", 0, 0);
            assertEquals("Software", ((TextView) activity.findViewById(R.id.tv_group_industry)).getText().toString());
            shadowOf(activity).clickMenuItem(2);
            // With the industry chosen, the same press now stops only on the missing region.
            assertEquals("Region cannot be empty", message());
            choose(activity, R.id.tv_group_region, "CreatePublicGroupActivity_CITY", 18, 1);
            assertEquals("Guangdong Shenzhen", ((TextView) activity.findViewById(R.id.tv_group_region)).getText().toString());
            shadowOf(activity).clickMenuItem(2);

            JSONObject group = server.next("5100");
            assertNotNull(group);
            assertEquals("Shenzhen makers", group.getString("gname"));
            // Industry row 0, child 0, shown as "Software", is sent as code 0101; region row 18,
            // child 1 ("Guangdong Shenzhen") is sent as 4403.
            assertEquals("0101", group.getString("industry"));
            assertEquals("4403", group.getString("region"));
            // the creation ends (the new group opens) before the server goes: a task left running would end in a later test
            for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }
    }

    /** On a phone set to Traditional Chinese (Taiwan) the region chooser offers the provinces as well. */
    @Test
    @Config(qualifiers = "zh-rTW")
    public void theRegionIsChosenOnAPhoneInTraditionalChinese() throws Exception {
        // Clearing the caches first drops any province list loaded in English by an earlier test,
        // so this test reads the list in zh-rTW.
        forgetLocations();
        try {
            CreatePublicGroupActivity activity = Robolectric.buildActivity(CreatePublicGroupActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.et_group_name)).setText("Taipei makers");
            ((EditText) activity.findViewById(R.id.et_group_introduce)).setText("Hardware people meet here");
            shadowOf(activity).clickMenuItem(2);
            // The same indices 18 and 1 as in the English test pick the same province and city,
            // now given Traditional Chinese names.
            choose(activity, R.id.tv_group_region, "CreatePublicGroupActivity_CITY", 18, 1);
            assertEquals("廣東 深圳", ((TextView) activity.findViewById(R.id.tv_group_region)).getText().toString());
        } finally {
            // Clearing again in finally stops the Chinese lists from leaking into later tests,
            // even if an assertion fails.
            forgetLocations();
        }
    }

    /** The province list is read once a process, in the language of its start. */
    static void forgetLocations() throws Exception {
        // Both private static caches are set back to null by reflection, so the next use reloads
        // them.
        Field instance = LocationCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field hometowns = ChooseDoubleItemDialogFragment.class.getDeclaredField("hometownCache");
        hometowns.setAccessible(true);
        hometowns.set(null, null);
    }
}
