package com.pelrofen.camcard.cardexchange.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.tsapp.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's exchange tab: its entries show with their words and open their step. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityFragmentTest {

    @Test
    public void theNearbyEntryShowsAndOpensItsStep() {
        Application app = RuntimeEnvironment.getApplication();
        SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SyncService.class), new ComponentName(app, SyncService.class), sync.onBind(null));
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_SWITCH_2_FRAGMENT, R.id.fragment_exchange);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        View nearby = activity.findViewById(R.id.activity_cardexchange_presslayout);
        assertTrue(nearby.isShown() && nearby.getHeight() > 0);
        assertEquals(app.getString(R.string.p7_add_card_radar),
                ((TextView) ((ViewGroup) nearby).getChildAt(0)).getText().toString());
        nearby.performClick();
        ShadowLooper.idleMainLooper();
        ExchangeActivityFragment tab = (ExchangeActivityFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MainActivity_" + R.id.fragment_exchange);
        assertNotNull(tab.getFragmentManager().findFragmentByTag("ExchangeActivityFragment_PreOperationDialogFragment"));
    }
}
