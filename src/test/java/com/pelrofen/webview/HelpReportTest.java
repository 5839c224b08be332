package com.pelrofen.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpReportTest {

    /** The me tab's help page: its Report button opens the log report screen. */
    @Test
    public void theHelpPagesReportOpensTheReportScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeProfileFragment me = new MeProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.getView().findViewById(R.id.help_feedback_layout).performClick();
        Intent help = shadowOf(host).getNextStartedActivity();

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, help).setup();
        page.get().findViewById(R.id.bt_ok).performClick();
        Intent report = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ReportLogActivity.class.getName(), report.getComponent().getClassName());
        page.destroy();
    }
}
