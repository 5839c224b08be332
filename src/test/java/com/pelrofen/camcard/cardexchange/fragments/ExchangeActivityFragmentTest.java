/*
 * Opens MainActivity straight on the exchange tab, with SyncService bound through Robolectric's
 * bind-service shadow. It taps the tab's entries and checks where each one leads. The nearby entry
 * must show its label and, when tapped, add a pre-operation dialog fragment inside the tab. The
 * room entry, for a signed-in user with a card, opens the room number screen. Typing four digits
 * there starts the room screen with that number and finishes the input screen.
 */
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
        // SyncService is created for real, and its binder is registered so a bindService call with
        // this intent receives it.
        SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SyncService.class), new ComponentName(app, SyncService.class), sync.onBind(null));
        // The extra makes MainActivity open the tab with this id instead of its default tab.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_SWITCH_2_FRAGMENT, R.id.fragment_exchange);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling the main looper runs the tab's posted setup before its views are checked.
        ShadowLooper.idleMainLooper();

        View nearby = activity.findViewById(R.id.activity_cardexchange_presslayout);
        // isShown needs the view and every ancestor to be visible; a non-zero height means it was
        // laid out.
        assertTrue(nearby.isShown() && nearby.getHeight() > 0);
        // The entry's first child is its label, which must read the add_card_radar string.
        assertEquals(app.getString(R.string.add_card_radar),
                ((TextView) ((ViewGroup) nearby).getChildAt(0)).getText().toString());
        nearby.performClick();
        ShadowLooper.idleMainLooper();
        // MainActivity tags each tab fragment as "MainActivity_" plus the tab's id.
        ExchangeActivityFragment tab = (ExchangeActivityFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MainActivity_" + R.id.fragment_exchange);
        // The dialog is added to the tab's fragment manager, so a lookup on the activity's own
        // manager would not be the same check.
        assertNotNull(tab.getFragmentManager().findFragmentByTag("ExchangeActivityFragment_PreOperationDialogFragment"));
    }

    /**
     * The room entry, for a signed-in user with a card, opens the room number screen, and four digits typed
     * there open that room.
     */
    @Test
    public void theRoomEntryOpensTheRoomWhoseNumberIsTyped() {
        com.pelrofen.camcard.BcrApplication app = (com.pelrofen.camcard.BcrApplication) RuntimeEnvironment.getApplication();
        // The card is inserted first because signIn takes its id as the account's own card.
        long card = com.pelrofen.camcard.cardholder.CardHolderJobsTest.insertCard(app, "Ann", "Lee", "+1 555 0100", "Acme");
        com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest.signIn(app, card);
        SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SyncService.class), new ComponentName(app, SyncService.class), sync.onBind(null));
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_SWITCH_2_FRAGMENT, R.id.fragment_exchange);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.activity_cardexchange_roomlayout).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric records started activities rather than launching them, so the next intent is
        // read and then built by hand.
        Intent number = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.pelrofen.camcard.cardexchange.activitys.RoomExchangeInputPWActivity.class.getName(), number.getComponent().getClassName());
        android.app.Activity input = Robolectric.buildActivity(com.pelrofen.camcard.cardexchange.activitys.RoomExchangeInputPWActivity.class, number).setup().get();
        ((TextView) input.findViewById(R.id.room_pw_input)).setText("2468");
        Intent room = shadowOf(input).getNextStartedActivity();
        assertEquals(com.pelrofen.camcard.cardexchange.activitys.RoomExchangeCardActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("2468", room.getStringExtra("RoomExchangeCardActivity.room_id"));
        // Once the room is started, the number screen finishes itself.
        assertTrue(input.isFinishing());
    }
}
