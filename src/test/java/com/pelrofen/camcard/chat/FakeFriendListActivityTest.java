/*
 * Builds FakeFriendListActivity with Robolectric and checks three things: its login dialog, that
 * its tab host and view pager stay in step, and that its toolbar item starts IMSettingsActivity.
 */
package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FakeFriendListActivityTest {

    /** The debug chat screen asks for a login it cannot skip, pages chats, friends and groups, and opens its settings. */
    @Test
    public void asksForALoginAndShowsTheThreeTabs() {
        FakeFriendListActivity activity = Robolectric.buildActivity(FakeFriendListActivity.class).setup().get();
        // Lets the transaction that adds the login dialog commit before the dialog is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(login.getDialog().isShowing());
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        // Choosing the third tab must move the pager to the same index.
        tabs.setCurrentTab(2);
        assertEquals(2, activity.viewPager.getCurrentItem());

        // the bar's one item, Settings, opens the chat settings
        Menu bar = activity.getToolbar().getMenu();
        assertEquals(activity.getString(R.string.c_text_me_settings),
                bar.getItem(0).getTitle().toString());
        bar.performIdentifierAction(bar.getItem(0).getItemId(), 0);
        // Robolectric records started activities instead of launching them, so the recorded
        // intent's component names the screen that was opened.
        assertEquals(IMSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
