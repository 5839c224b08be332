/*
 * Drives PermissionRequester.requestPermission through three states of the camera permission on a
 * Robolectric activity. It checks the return value, the request code the shadow records, and the
 * settings dialog that appears once the permission counts as permanently denied.
 */
package com.pelrofen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    /**
     * Asked for once; refused for good, the warning leads to the settings; granted, it is asked
     * for all the same (the system answers at once), so the caller's answer handler goes on.
     */
    @Test
    public void asksThenWarnsThenPasses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String camera = Manifest.permission.CAMERA;

        // A first ask returns false while the permission is not granted, and it still hands
        // request code 121 to the system.
        assertFalse(PermissionRequester.requestPermission(activity, camera, 121, false, "camera please"));
        assertEquals(121, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Right after that first ask, the permission already reads as permanently denied, so the
        // next call takes the dialog path instead of asking again.
        assertTrue(PermissionRequester.isDeniedPermanently(camera, activity));
        assertFalse(PermissionRequester.requestPermission(activity, camera, 122, false, "camera please"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button dismisses the dialog and starts the system's app-details settings
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Once the permission is granted, the call returns true, yet it still records request 123
        // so that the caller's result handler runs.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        assertTrue(PermissionRequester.requestPermission(activity, camera, 123, false, "camera please"));
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
