package com.pelrofen.camcard.cardexchange.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.cardexchange.activitys.RoomExchangeCardActivityTest;
import com.pelrofen.camcard.chat.LocalChannelServer;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.tianshu.TianShuAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Exchanging with the people around: with the location allowed (already, on a later visit), the
 * screen takes the place's fix, connects to the exchange host of the place (a local exchange server
 * here, at the stored exchange host), and once connected it joins the nearby exchange with its own
 * card and lists who is there.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyExchangeFragmentTest {
    /** Lets the app's threads work and the main looper run 20 ms. */
    static void tick() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void joinsTheNearbyExchangeAndListsWhoIsAround() throws Exception {
        // someone is in the area already: nobody enters or leaves after the screen connects
        try (LocalChannelServer server = new LocalChannelServer((identity, message) -> identity == 0
                ? null : !"3003".equals(message.optString("api_type")) ? null
                : "{\"ret\":0,\"user_list\":[{\"user_id\":\"u7\",\"name\":\"Bo Chen\",\"company\":\"Acme\",\"title\":\"CTO\",\"head\":0}]}")) {
            BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("KEY_EXCHANGE_SOCKET_HOST", server.address()).commit();
            // signed in, with one's own card
            RoomExchangeCardActivityTest.signInWithMyCard(app);

            // the search pulses forever: frames run only when the clock moves
            ShadowChoreographer.setPaused(true);
            Application application = app;
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityController<NearbyExchangeFragment.Activity> controller = Robolectric.buildActivity(
                    NearbyExchangeFragment.Activity.class, new Intent(app, NearbyExchangeFragment.Activity.class)).setup();
            NearbyExchangeFragment.Activity activity = controller.get();
            // the location is allowed already: Android answers the screen's request at once
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            tick();

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2);
            fix.setLongitude(121.5);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            for (int i = 0; i < 1500 && server.requests.stream().noneMatch(m -> "3003".equals(m.optString("api_type"))); i++) {
                tick();
                server.deliverChannelCommands();
            }
            JSONObject join = server.next("3003");
            assertEquals("me1", join.getString("user_id"));
            assertEquals("Ann Lee", join.getString("name"));
            assertEquals("31.2,121.5", join.getString("location"));

            ListAdapter users = ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.near_user_list))
                    .getAdapter()).getWrappedAdapter();
            for (int i = 0; i < 250 && users.getCount() == 0; i++) {
                tick();
            }
            assertEquals(1, users.getCount());
            assertEquals("Bo Chen", ((NearByUserEntity) users.getItem(0)).getName());

            // left the exchange, other screens' pictures still load through the shared loader
            controller.pause().stop().destroy();
            File cached = new File(ImageLoader2.CACHE_DIR, TianShuAPI.md5Hex16("u/avatar-after-nearby"));
            cached.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cached)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageView avatar = new ImageView(app);
            avatar.setId(R.id.near_user_list);
            Bitmap[] loaded = new Bitmap[1];
            ImageLoader2.getInstance(new Handler()).load("u/avatar-after-nearby", null, avatar, (bitmap, view, path) -> loaded[0] = bitmap);
            for (int i = 0; i < 250 && loaded[0] == null; i++) {
                tick();
            }
            assertTrue(loaded[0] != null);
        }
    }
}
