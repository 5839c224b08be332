/*
 * Ties the post scope switch to what a new post sends. Inside a SignedInImServer, the test flips
 * the first row of the scope list, then writes and sends a post from CreatedInfoFlowActivity and
 * inspects the JSON the server captured. The server is opened with try-with-resources, so it
 * closes even when an assertion fails.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.infoflow.CreatedInfoFlowActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The post scope setting: turned off, the next post the user sends is not shown to strangers. */
@RunWith(RobolectricTestRunner.class)
public class InfoFlowScopeSettingActivityTest {

    @Test
    public void aPostAfterTurningTheScopeOffGoesToContactsOnly() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            InfoFlowScopeSettingActivity scope = Robolectric.buildActivity(InfoFlowScopeSettingActivity.class).setup().get();
            ListView rows = scope.getListView();
            // The switch starts checked, so the single click below turns it off.
            assertTrue(((android.preference.SwitchPreference) rows.getAdapter().getItem(0)).isChecked());
            rows.performItemClick(null, 0, 0);
            // Idling the main looper runs whatever the click posted before the post screen is
            // built.
            ShadowLooper.idleMainLooper();

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatedInfoFlowActivity.class)
                    .putExtra("CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE", 1);
            CreatedInfoFlowActivity post = Robolectric.buildActivity(CreatedInfoFlowActivity.class, intent).setup().get();
            ((EditText) post.findViewById(R.id.et_edit_info_flow)).setText("Looking for a supplier");
            ShadowLooper.idleMainLooper();
            // The send button lives in the menu item's action view, so the click goes to that view
            // rather than to the menu item.
            shadowOf(post).getOptionsMenu().findItem(R.id.menu_send_info_flow).getActionView()
                    .findViewById(R.id.tv_send_infoflow).performClick();
            JSONObject sent = server.next("5200");
            assertEquals("Looking for a supplier", sent.getJSONObject("content").getString("text"));
            // The recommend value of 0 is what shows the post was held back from strangers after
            // the switch went off.
            assertEquals(0, sent.getInt("recommend"));
        }
    }
}
