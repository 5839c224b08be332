/*
 * Drives AdFragment, and an AdWebViewClient built around it by hand, checking which URL the
 * WebView last loaded and the first-show preference the client writes.
 */
package com.pelrofen.camcard.mycard.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    /**
     * The ad page opens on the bundled page; a finished online page stops that, and a failed one
     * goes back to the bundled page.
     */
    @Test
    public void showsTheBundledPageUntilTheOnlineOneLoads() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdFragment fragment = new AdFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment's webView field is read directly, since the test shares its package.
        WebView webView = fragment.webView;
        assertTrue(Shadows.shadowOf(webView).getLastLoadedUrl().startsWith("file:///android_asset/mycard_ad/"));

        // The client's callbacks are called directly instead of through the WebView, so each step
        // runs at once.
        AdWebViewClient client = new AdWebViewClient(fragment);
        client.onPageStarted(webView, "https://ads.example/page", null);
        client.onPageFinished(webView, "https://ads.example/page");
        // With a default of true, the assertion passes only once the finished page has stored
        // false under KEY_FIRST_SHOW.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(AdFragment.KEY_FIRST_SHOW, true));

        // Loading another URL first makes the last-loaded check below meaningful: only the error
        // callback can bring the bundled page back.
        webView.loadUrl("https://ads.example/other");
        client.onReceivedError(webView, -2, "offline", "https://ads.example/other");
        assertTrue(Shadows.shadowOf(webView).getLastLoadedUrl().startsWith("file:///android_asset/mycard_ad/"));
    }
}
