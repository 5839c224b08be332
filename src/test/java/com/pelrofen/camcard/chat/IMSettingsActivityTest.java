/*
 * Builds the chat settings screen under Robolectric and checks that two of its preferences, found
 * by key, carry intents whose components name the notice settings activity and the blocked list
 * activity.
 */
package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMSettingsActivityTest {

    /** The chat settings lead to the notice settings and to the blocked people. */
    @Test
    @SuppressWarnings("deprecation")
    public void leadsToNoticeSettingsAndBlockedPeople() {
        IMSettingsActivity activity = Robolectric.buildActivity(IMSettingsActivity.class).setup().get();
        Preference notify = activity.findPreference("im_settings_notify");
        Preference blacklist = activity.findPreference("im_settings_blacklist");
        // getIntent gives null when the preference has no intent, so a missing one fails as a
        // NullPointerException on getComponent rather than as an assertion.
        Intent notifyIntent = notify.getIntent();
        assertEquals(NotifySettingFragment.Activity.class.getName(), notifyIntent.getComponent().getClassName());
        // The blocked list is matched by a class name written as a string, so renaming or moving
        // BlackListActivity breaks this check without any compile error.
        assertEquals("com.pelrofen.camcard.chat.BlackListActivity", blacklist.getIntent().getComponent().getClassName());
    }
}
