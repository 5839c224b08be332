package com.pelrofen.tsapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.pelrofen.tsapp.LogoutAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sync settings (the settings hub's signed-in account row). */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingActivityTest {

    /** Its bar shows the menu whose item warns before the account leaves the phone, and Continue goes on to that. */
    @Test
    public void theBarsMenuWarnsAndGoesOnToRemoveTheAccount() {
        SyncSettingActivity screen = Robolectric.buildActivity(SyncSettingActivity.class).setup().get();
        assertNotNull(screen.getActionBar());
        assertEquals("Sync", screen.getTitle().toString());
        Menu menu = shadowOf(screen).getOptionsMenu();
        screen.onOptionsItemSelected(menu.getItem(0));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogoutAccountActivity.class.getName(), next.getComponent().getClassName());
    }
}
