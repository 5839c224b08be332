/*
 * Tests the group info screen, opened through LocalGroupInfoFragment.Activity with EXTRA_GROUP_ID
 * after open() writes a Groups row and waits for its name to load. The tests check the base info,
 * the region names, sharing through GLinkShareActivity and the owner's rename and leave flow. The
 * server-backed tests wrap their steps in a SignedInImServer and read the JSON requests it
 * received with next(api_type). The rename test chains into EditGroupInfoActivity through the
 * intent the info screen started, and then quits from the same info screen.
 */
package com.pelrofen.camcard.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.chat.image.LocationCache;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.connection.City;
import com.pelrofen.tianshu.connection.Province;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The group info screen of a group the user is in, opened as the group notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoBaseFragmentTest {

    /**
     * Opens the group with no region.
     */
    static LocalGroupInfoFragment.Activity open(String gid) throws Exception {
        return open(gid, null);
    }

    /**
     * Writes one Groups row with fixed details, one member, capacity 500, public, and two
     * comma-separated labels, then opens the info screen on it. The group name loads in the
     * background, so this polls for up to about 10 s until the name view has text; an empty name
     * after that means the load never finished.
     */
    static LocalGroupInfoFragment.Activity open(String gid, String region) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put("gid", gid);
        v.put("region", region);
        v.put("gname", "Shenzhen makers");
        v.put("gnumber", "80417");
        v.put("master_uid", "1000");
        v.put("size", 1);
        v.put("capacity", 500);
        v.put("is_public", 1);
        v.put("label", "hardware,startups");
        v.put("introduce", "Hardware people meet here");
        app.getContentResolver().insert(CardContract.Groups.CONTENT_URI, v);
        LocalGroupInfoFragment.Activity activity = Robolectric.buildActivity(LocalGroupInfoFragment.Activity.class,
                new Intent(app, LocalGroupInfoFragment.Activity.class).putExtra("EXTRA_GROUP_ID", gid)).setup().get();
        TextView name = activity.findViewById(R.id.tv_groupinfo_groupname);
        for (int i = 0; i < 500 && name.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** Sharing the group: the link the server gives is shown as a QR code with the group's name and expiry, which Save keeps. */
    @Test
    public void theSharedLinkIsShownAsAQrCode() throws Exception {
        // Only api_type 5125 is answered, with a share url and an expiry in epoch milliseconds;
        // other requests get null.
        try (SignedInImServer server = new SignedInImServer(m -> "5125".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"url\":\"https://example.org/g/k3\",\"expired\":1893499200000}}" : null)) {
            LocalGroupInfoFragment.Activity activity = open("g-7");
            activity.findViewById(R.id.item_groupinfo_share).performClick();
            JSONObject asked = server.next("5125");
            assertEquals("g-7", asked.getString("gid"));
            Intent shown = null;
            // The share screen is started after the server replies, so this polls for the started
            // intent instead of reading it once.
            for (int i = 0; i < 500 && shown == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                shown = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(GLinkShareActivity.class.getName(), shown.getComponent().getClassName());
            GLinkShareActivity share = Robolectric.buildActivity(GLinkShareActivity.class, shown).setup().get();
            assertEquals("Shenzhen makers", ((TextView) share.findViewById(R.id.tv_group_id)).getText().toString());
            assertNotNull(((ImageView) share.findViewById(R.id.iv_qrcodeImageView)).getDrawable());
            // The expiry is shown as a formatted date, checked only for containing the date part.
            assertTrue(((TextView) share.findViewById(R.id.tv_expiretime)).getText().toString().contains("2030/01/01"));

            // Save, the bar's one action, puts the code's picture in the gallery folder.
            Menu bar = share.getToolbar().getMenu();
            assertEquals(1, bar.size());
            // The folder may not exist yet, in which case list() returns null and one file is
            // expected afterwards.
            String[] before = new File(Const.cardImagesDir).list();
            bar.performIdentifierAction(R.id.menu_save_to_local, 0);
            assertEquals(share.getString(R.string.c_image_save_to_local_success, Const.cardImagesDir),
                    ShadowToast.getTextOfLatestToast());
            // Saving must add exactly one file to the folder.
            assertEquals(before == null ? 1 : before.length + 1, new File(Const.cardImagesDir).list().length);
        }
    }

    /** The group's name, number and tags show in its base info. */
    @Test
    public void theNameNumberAndTagsShow() throws Exception {
        LocalGroupInfoFragment.Activity activity = open("g-8");
        TextView name = activity.findViewById(R.id.tv_groupinfo_groupname);
        assertEquals("Shenzhen makers", name.getText().toString());
        // A non-zero height together with isShown checks that the name is laid out and visible,
        // not only bound.
        assertTrue(name.getHeight() > 0 && name.isShown());
        assertEquals(activity.getString(R.string.cc_630_group_number, "80417"),
                ((TextView) activity.findViewById(R.id.tv_groupinfo_groupnumber)).getText().toString());
        ViewGroup tags = activity.findViewById(R.id.fl_groupinfo_tag);
        // The two labels "hardware" and "startups" each become one child of the tag layout.
        assertEquals(2, tags.getChildCount());
        assertTrue(tags.isShown() && tags.getHeight() > 0);
    }

    /** The region chosen when the group was made (the region chooser's Guangdong, Shenzhen) shows by its names. */
    @Test
    public void theChosenRegionShowsByItsNames() throws Exception {
        // Finds the code the region chooser uses for Shenzhen under Guangdong by walking
        // LocationCache's provinces; other provinces get an empty array, so only Guangdong's
        // cities are compared. If no match is found, the code stays null and the group opens
        // without a region.
        String shenzhen = null;
        for (Province province : LocationCache.getInstance(RuntimeEnvironment.getApplication()).getProvinces()) {
            for (City city : "Guangdong".equals(province.toString()) ? province.cities : new City[0]) {
                shenzhen = "Shenzhen".equals(city.toString()) ? city.getCode() : shenzhen;
            }
        }
        TextView region = open("g-10", shenzhen).findViewById(R.id.tv_groupinfo_grouparegion);
        assertEquals("Guangdong Shenzhen", region.getText().toString());
        assertTrue(region.isShown());
    }

    /**
     * The group's owner renames it (base info, the name, OK, back and OK to send) and then leaves it from
     * the menu: the server gets the new name and the leave, the group row takes the name and then goes.
     */
    @Test
    public void theOwnerRenamesTheGroupAndLeavesIt() throws Exception {
        // Every request is answered with null; the test checks only what is sent and what changes
        // locally.
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Context app = RuntimeEnvironment.getApplication();
            LocalGroupInfoFragment.Activity activity = open("g-9");
            activity.findViewById(R.id.container_group_base_info).performClick();
            EditGroupInfoActivity edit = Robolectric.buildActivity(EditGroupInfoActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            edit.findViewById(R.id.rl_group_name).performClick();
            androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The name dialog's EditText has no id to look it up by, so the helper searches the
            // dialog's views for it.
            editText(ask.getWindow().getDecorView()).setText("Shenzhen hardware");
            ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The new name shows on the edit screen before anything is sent.
            assertEquals("Shenzhen hardware", ((TextView) edit.findViewById(R.id.tv_group_name)).getText().toString());
            // Going back asks whether to send the edit, and its OK sends the rename as 5119.
            edit.onBackPressed();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            JSONObject renamed = server.next("5119");
            assertEquals("g-9", renamed.getString("gid"));
            assertEquals("Shenzhen hardware", renamed.getString("gname"));
            // Polls until the edit screen finishes, which follows the send; only then is the local
            // row checked for the new name.
            for (int i = 0; i < 500 && !edit.isFinishing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(edit.isFinishing());
            assertEquals("Shenzhen hardware", gname(app, "g-9"));

            // Quitting also asks for confirmation, and OK sends 5103 with the group id.
            shadowOf(activity).clickMenuItem(R.id.menu_groupinfo_quit);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("g-9", server.next("5103").getString("gid"));
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(activity.isFinishing());
            // Once the screen finishes, the group row is gone, so gname finds no row and returns
            // null.
            assertEquals(null, gname(app, "g-9"));
        }
    }

    /**
     * Depth-first search returning the first EditText in view or its descendants, checking a node
     * before its children; it returns null when there is none.
     */
    static android.widget.EditText editText(android.view.View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the gname of the first row with this gid, or null when there is no such row;
     * try-with-resources closes the cursor.
     */
    private static String gname(Context app, String gid) {
        try (android.database.Cursor c = app.getContentResolver().query(CardContract.Groups.CONTENT_URI,
                new String[] {"gname"}, "gid=?", new String[] {gid}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
