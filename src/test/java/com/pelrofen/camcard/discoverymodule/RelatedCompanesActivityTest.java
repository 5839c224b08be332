/*
 * Checks that the related-companies screen asks the server (api_type 6004) for the company ids in
 * its intent and shows one row per company returned. The screen is opened through the app's own
 * jump-intent callback with an "EXTRA_COMPANY_IDS" array. The server's reply arrives while the
 * test sleeps, so the test repeatedly drains the main looper until rows are bound, then checks the
 * rows' text, layout and dividers.
 */
package com.pelrofen.camcard.discoverymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.discoverymodule.activitys.RelatedCompanesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post's related companies: the server's companies show as rows, a divider under all but the last, a thin line under the list. */
@RunWith(RobolectricTestRunner.class)
public class RelatedCompanesActivityTest {

    @Test
    public void theServersCompaniesShowAsRows() throws Exception {
        // The fake server answers only api_type 6004, with two companies in a fixed order; the
        // lambda returns null for every other request.
        try (SignedInImServer server = new SignedInImServer(m -> "6004".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":[{\"id\":\"c1\",\"name\":\"Acme Trading\",\"oper_name\":\"Ann Lee\"},"
                + "{\"id\":\"c2\",\"name\":\"Bolt Works\",\"oper_name\":\"Bo Chen\"}]}" : null, "CamCardTS")) {
            Intent intent = ChatCallbackHolder.getInstance().getCallbacks()
                    .getJumpIntent(RuntimeEnvironment.getApplication(), Const.Enum_Jump_Intent.RELATED_COMPANES)
                    .putExtra("EXTRA_COMPANY_IDS", new String[] {"c1", "c2"});
            RelatedCompanesActivity activity = Robolectric.buildActivity(RelatedCompanesActivity.class, intent).setup().get();
            // server.next("6004") returns the captured request, whose company_id array must hold
            // both ids in the order the intent gave them.
            assertEquals("[\"c1\",\"c2\"]", server.next("6004").getJSONArray("company_id").toString());
            // the screen is titled for what it lists, not with the app's name
            assertEquals("Related companies", activity.getSupportActionBar().getTitle().toString());
            RecyclerView list = activity.findViewById(R.id.rv_related_company);
            // Waits at most 500 passes of 20 ms (about 10 s), running queued main-looper tasks
            // each pass, and stops as soon as both rows exist.
            for (int i = 0; i < 500 && list.getChildCount() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(2, list.getChildCount());
            View first = list.getChildAt(0);
            assertEquals("Acme Trading", ((TextView) first.findViewById(R.id.tv_company)).getText().toString());
            assertEquals("Ann Lee", ((TextView) first.findViewById(R.id.tv_oper_name)).getText().toString());
            // A positive height shows the row was laid out, not only bound.
            assertTrue(first.getHeight() > 0);
            // With two rows, the first keeps its divider and the last hides it; the line under the
            // last row comes from the list's own divider drawable, checked below.
            assertEquals(View.VISIBLE, first.findViewById(R.id.divider_line).getVisibility());
            assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.divider_line).getVisibility());
            // the list's divider, drawn under the last row, is a thin line
            assertEquals(1, activity.getDrawable(R.drawable.divider_line_with_padding).getIntrinsicHeight());
        }
    }
}
