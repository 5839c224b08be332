/*
 * Opens the ad test activity and checks two things. The ad view fills with three of the app's own
 * ads before any list comes from the server. The ad index file is requested over https. The second
 * test swaps the JVM default ProxySelector to record the URI of that request, and restores the old
 * selector in finally.
 */
package com.pelrofen.isad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrofen.BCRLite.R;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad view shows the app's own ads before any list comes from the ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    @Test
    public void showsTheAppsOwnAds() throws Exception {
        TestAd activity = Robolectric.buildActivity(TestAd.class).setup().get();
        PelrofenAdView adView = (PelrofenAdView) activity.findViewById(R.id.view_isad);
        // Waits up to 1000 passes of 25 ms, about 25 s, idling the main looper each pass so posted
        // view updates run.
        for (int i = 0; i < 1000 && adView.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three children are the app's own ads.
        assertEquals(3, adView.getChildCount());
    }

    /** The ad view asks the ad server for its ad index over https. */
    @Test
    public void asksForTheAdIndexOverHttps() throws Exception {
        List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector host = ProxySelector.getDefault();
        // URL connections ask the default ProxySelector for each URI, so this sees the ad index
        // URI before any connection is made.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the ad index file is recorded; other lookups pass through untouched.
                if (uri.getPath() != null && uri.getPath().endsWith("ISAd_Andr_version.xml")) {
                    asked.add(uri);
                }
                // NO_PROXY lets the connection go direct, as with no selector.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Robolectric.buildActivity(TestAd.class).setup();
            // Waits up to 1000 passes of 25 ms for the request. Only the background connection is
            // awaited, so the main looper is not idled.
            for (int i = 0; i < 1000 && asked.isEmpty(); i++) {
                Thread.sleep(25);
            }
        } finally {
            // The selector is JVM-wide, so it is restored before assertions that could fail.
            ProxySelector.setDefault(host);
        }
        // The first recorded request must use https.
        assertEquals("https", asked.get(0).getScheme());
    }
}
