package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FakeFriendListActivityTest {

    /** The debug chat screen asks for a login it cannot skip and pages chats, friends and groups. */
    @Test
    public void asksForALoginAndShowsTheThreeTabs() {
        FakeFriendListActivity activity = Robolectric.buildActivity(FakeFriendListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(login.getDialog().isShowing());
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        tabs.setCurrentTab(2);
        assertEquals(2, activity.viewPager.getCurrentItem());
    }
}
