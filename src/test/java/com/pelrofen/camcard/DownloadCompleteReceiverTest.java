/*
 * Stores a download reference of 7 and registers an installer activity that resolves the install
 * intent. It then broadcasts a download-complete event carrying the same id. The test checks that
 * an APK view intent was started and that the stored reference was removed.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.pelrofen.util.DownloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's download receiver: when the update APK it asked for is downloaded, the installer opens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCompleteReceiverTest {
    @Test
    public void theDownloadedUpdateOpensTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored reference and the broadcast's download id are both 7, the match this test
        // depends on.
        prefs.edit().putLong("KEY_APK_DOWNLOAD_REFERENCE", 7L).commit();
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "InstallStart";
        // The install intent built by DownloadUtil is registered with an activity, so a resolve
        // through the package manager shadow finds an installer for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                DownloadUtil.buildInstallIntent(app, null, new Intent(), false), installer);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        // Idling the main looper lets the broadcast reach its registered receiver before the
        // started intent is read.
        shadowOf(getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The reference key must be gone after handling, so the same completed download is not
        // acted on twice.
        assertFalse(prefs.contains("KEY_APK_DOWNLOAD_REFERENCE"));
    }
}
