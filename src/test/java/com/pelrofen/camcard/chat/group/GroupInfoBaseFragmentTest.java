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
import com.pelrofen.camcard.provider.CardContract;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The group info screen of a group the user is in, opened as the group notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoBaseFragmentTest {

    static LocalGroupInfoFragment.Activity open(String gid) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put("gid", gid);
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
        try (SignedInImServer server = new SignedInImServer(m -> "5125".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"url\":\"https://example.org/g/k3\",\"expired\":1893499200000}}" : null)) {
            LocalGroupInfoFragment.Activity activity = open("g-7");
            activity.findViewById(R.id.item_groupinfo_share).performClick();
            JSONObject asked = server.next("5125");
            assertEquals("g-7", asked.getString("gid"));
            Intent shown = null;
            for (int i = 0; i < 500 && shown == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                shown = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(GLinkShareActivity.class.getName(), shown.getComponent().getClassName());
            GLinkShareActivity share = Robolectric.buildActivity(GLinkShareActivity.class, shown).setup().get();
            assertEquals("Shenzhen makers", ((TextView) share.findViewById(R.id.tv_group_id)).getText().toString());
            assertNotNull(((ImageView) share.findViewById(R.id.iv_qrcodeImageView)).getDrawable());
            assertTrue(((TextView) share.findViewById(R.id.tv_expiretime)).getText().toString().contains("2030/01/01"));

            // Save, the bar's one action, puts the code's picture in the gallery folder.
            Menu bar = share.getToolbar().getMenu();
            assertEquals(1, bar.size());
            String[] before = new File(Const.cardImagesDir).list();
            bar.performIdentifierAction(R.id.menu_save_to_local, 0);
            assertEquals(share.getString(R.string.c_image_save_to_local_success, Const.cardImagesDir),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(before == null ? 1 : before.length + 1, new File(Const.cardImagesDir).list().length);
        }
    }

    /** The group's name, number and tags show in its base info. */
    @Test
    public void theNameNumberAndTagsShow() throws Exception {
        LocalGroupInfoFragment.Activity activity = open("g-8");
        TextView name = activity.findViewById(R.id.tv_groupinfo_groupname);
        assertEquals("Shenzhen makers", name.getText().toString());
        assertTrue(name.getHeight() > 0 && name.isShown());
        assertEquals(activity.getString(R.string.cc_630_group_number, "80417"),
                ((TextView) activity.findViewById(R.id.tv_groupinfo_groupnumber)).getText().toString());
        ViewGroup tags = activity.findViewById(R.id.fl_groupinfo_tag);
        assertEquals(2, tags.getChildCount());
        assertTrue(tags.isShown() && tags.getHeight() > 0);
    }
}
