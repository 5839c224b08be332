package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /** A description typed for the report outlives a turn of the screen, and the report item follows it. */
    @Test
    public void aTypedDescriptionOutlivesATurnOfTheScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ReportActivity.class).putExtra("EXTRA_USER_ID", "8001");
        org.robolectric.android.controller.ActivityController<ReportActivity> controller =
                Robolectric.buildActivity(ReportActivity.class, intent).setup();
        controller.get().reportText.setText("Sends ads all day");
        ReportActivity turned = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Sends ads all day", turned.reportText.getText().toString());
        assertTrue(turned.reportMenuItem.isEnabled());
    }

    /** Reporting a person (the screen is titled with the card menu's Report) for a chosen reason goes to the IM server; with none here the screen says so and stays. */
    @Test
    public void aReportThatTheServerDoesNotTakeKeepsTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ReportActivity.class).putExtra("EXTRA_USER_ID", "8001");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.menu_card_view_report), activity.getSupportActionBar().getTitle().toString());
        activity.reportItems.get(1).performClick();
        assertEquals(1, activity.reportType);
        // the count of characters left reads right for one
        activity.reportText.setText(new String(new char[199]).replace('\0', 'a'));
        assertEquals("Characters left: 1", activity.inputCountText.getText().toString());

        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.item_report);
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(app.getString(R.string.c_tips_title_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
