/*
 * Runs LogoutTask against a real account row in the app's content provider and waits for its
 * effects. It parks any signed-in accounts at state -9, inserts one signed in as uid 7, runs the
 * task and polls until the login screen is started. It then checks the launch extra, that the
 * activity is finishing, that the row's state drops to 0 and that the current account is no longer
 * uid 7. Finally it deletes the row and restores the parked accounts.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tsapp.LoginAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging out of the signed-in account (the account box's log out, clearing the data). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTaskTest {

    @Test
    public void logoutEndsTheAccountAndOpensTheLoginScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BcrApplication app = (BcrApplication) activity.getApplication();
        // the database outlives a test: an account left signed in steps aside meanwhile
        String others = "account_state>0";
        ContentValues values = new ContentValues();
        values.put("account_state", -9);
        activity.getContentResolver().update(CardContract.Accounts.CONTENT_URI, values, others, null);
        values.put("account_name", "a@b.com");
        values.put("account_uid", "7");
        values.put("account_state", 1);
        Uri row = activity.getContentResolver().insert(CardContract.Accounts.CONTENT_URI, values);
        assertEquals("7", app.loadCurrentAccount().getUid());

        new LogoutTask(activity, "a@b.com", false).run();
        Intent next = null;
        // Up to 1000 rounds of 20 ms, about 20 s in all. Each round sleeps, drains the main looper
        // so posted callbacks run, then looks for a started intent; if none ever comes, next stays
        // null and the assertion below fails on it.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(LoginAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(120, next.getIntExtra("LoginAccountFragment.Login_from", -1));
        assertTrue(activity.isFinishing());
        try (Cursor c = activity.getContentResolver().query(row, new String[]{"account_state"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        assertTrue(!"7".equals(app.getCurrentAccount().getUid()));

        activity.getContentResolver().delete(row, null, null);
        values.clear();
        values.put("account_state", 1);
        activity.getContentResolver().update(CardContract.Accounts.CONTENT_URI, values, "account_state=-9", null);
        app.loadCurrentAccount();
    }
}
