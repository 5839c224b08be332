/*
 * Drives the first-launch activity under Robolectric through its two opening paths. Each test
 * builds the activity from a launcher intent and reads the permission request it made during
 * setup. It then grants that permission in the shadow application, feeds the result back by hand,
 * and advances the main looper's clock so the splash's delayed work runs. The first test also taps
 * through the guide pager page by page and checks that skip on the last page starts the main
 * activity. The second removes the active network first and checks only that the splash hides and
 * the pager is filled.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.activitys.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BcrFirstLaunchGuideTest {

    /** First run: storage asked, then splash, guide pages tapped through, skip on the last page opens the main screen. */
    @Test
    public void firstRunShowsTheGuideAndSkipOpensTheMainScreen() {
        // A launcher intent aimed at the guide class, so the activity sees the same action and
        // category it would get from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BcrFirstLaunchGuide.class);
        BcrFirstLaunchGuide guide = Robolectric.buildActivity(BcrFirstLaunchGuide.class, launch).setup().get();
        // setup() runs create, start and resume, so by now the activity has made its permission
        // request; the shadow keeps the last one.
        String[] asked = shadowOf(guide).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Granting in the shadow application first means any permission check made while the
        // result is handled sees the permission as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        guide.onRequestPermissionsResult(123, asked, new int[] { PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED });

        // the server's start picture, when it is set, stands above the splash
        ViewGroup root = (ViewGroup) guide.splashPanel.getParent();
        assertTrue(root.indexOfChild(guide.findViewById(R.id.skip_ad_layout)) > root.indexOfChild(guide.splashPanel));
        // Three seconds of main-looper time let the splash's posted delayed runnables fire without
        // real waiting.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ViewPager pager = guide.findViewById(R.id.launch_guide_viewpager);
        assertEquals(View.GONE, guide.splashPanel.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        // Three clicks take the pager from page 0 to page 3, the last of the four, checking after
        // each that it moved by exactly one.
        for (int page = 0; page < 3; page++) {
            pager.getChildAt(page).performClick();
            // One second of looper time lets a posted or animated page change finish before the
            // index is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(page + 1, pager.getCurrentItem());
        }
        // the last page's comparison rows stand one under another
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) guide.findViewById(R.id.permium_func_table_layout)).getOrientation());
        guide.findViewById(R.id.vip_try_skip_btn).performClick();

        // getNextStartedActivity removes the recorded intent as it returns it, so it is read only
        // once here.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building the main activity from that intent checks that it can be set up with what the
        // guide passed on.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** A first run with no network: the splash gives way to the guide pages all the same. */
    @Test
    public void anOfflineFirstRunGetsPastTheSplash() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active NetworkInfo makes the connectivity shadow report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BcrFirstLaunchGuide.class);
        BcrFirstLaunchGuide guide = Robolectric.buildActivity(BcrFirstLaunchGuide.class, launch).setup().get();
        String[] asked = shadowOf(guide).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        guide.onRequestPermissionsResult(123, asked, new int[] { PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED });
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, guide.splashPanel.getVisibility());
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.launch_guide_viewpager)).getAdapter().getCount());
    }
}
