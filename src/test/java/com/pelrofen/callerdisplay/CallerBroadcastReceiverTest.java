/*
 * Sends phone-state broadcasts to the app and watches the views added through the shadow window
 * manager. A helper saves a card with data rows through the content provider, enables the
 * caller-display preference and allows drawing over other apps. ring then broadcasts a ringing
 * state for the stored number and polls until a window appears. The first test checks the window's
 * name and company, then that an off-hook state removes it and saves a position. The second
 * installs another edition's package and expects no window.
 */
package com.pelrofen.callerdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** An incoming call from the number of a saved card shows that card's window; answering hides it. */
@RunWith(RobolectricTestRunner.class)
public class CallerBroadcastReceiverTest {

    /**
     * Builds one contact-data row from the mimetype code plus alternating column and value
     * strings; pairs must have an even length, or the read of pairs[i + 1] overruns.
     */
    private static ContentValues data(int mimetype, String... pairs) {
        ContentValues v = new ContentValues();
        v.put("content_mimetype", mimetype);
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        return v;
    }

    /**
     * Every broadcast carries the same incoming number as the saved card, so the lookup can match
     * it.
     */
    private static Intent call(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "02079460000");
    }

    /** Saves a card with a phone number, turns the caller display on and lets the app draw over others. */
    private static Application savedCardAndCallerDisplayOn() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The card row is inserted empty only to get its id, and the data rows go under the person
        // URI built from that id.
        long id = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, new ContentValues()));
        android.net.Uri person = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id);
        resolver.insert(person, data(1, "data1", "Ada Lovelace"));
        resolver.insert(person, data(2, "data1", "02079460000"));
        // One row can set several columns at once, here data6 and data4.
        resolver.insert(person, data(4, "data6", "Analytical Engines", "data4", "Engineer"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setting_open_callerdisplay", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        return app;
    }

    private static List<View> windows(Application app) {
        // Reads the views currently added through the window manager service; an empty list means
        // no caller window is showing.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Rings and waits up to tries * 20 ms for the card lookup's window. */
    private static List<View> ring(Application app, int tries) throws InterruptedException {
        app.sendBroadcast(call(TelephonyManager.EXTRA_STATE_RINGING));
        // Sleeping between idles lets the background lookup progress; the loop ends as soon as any
        // window appears or the tries run out.
        for (int i = 0; i < tries && windows(app).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return windows(app);
    }

    @Test
    public void ringingFromASavedCardShowsItsWindowAndAnsweringHidesIt() throws InterruptedException {
        Application app = savedCardAndCallerDisplayOn();
        // 250 tries give the lookup about 5 s.
        List<View> views = ring(app, 250);
        assertEquals(1, views.size());
        View window = views.get(0);
        assertEquals("Ada Lovelace", ((TextView) window.findViewById(R.id.callerwindowlayout_name)).getText().toString());
        assertEquals("Analytical Engines", ((TextView) window.findViewById(R.id.callerwindowlayout_company)).getText().toString());

        // Off-hook is the answered state; handling it needs only the main looper, so a single idle
        // comes before the window list is checked.
        app.sendBroadcast(call(TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows(app).isEmpty());
        // Hiding the window leaves its position saved under key_last_postion_x.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("key_last_postion_x"));
    }

    @Test
    public void theLiteAppStaysSilentBesideAnotherEdition() throws InterruptedException {
        Application app = savedCardAndCallerDisplayOn();
        PackageInfo edition = new PackageInfo();
        edition.packageName = "com.pelrofen.BizCardReader";
        shadowOf(app.getPackageManager()).installPackage(edition);
        // Only 50 tries, about 1 s, because no window is expected; an empty list after that counts
        // as silence.
        assertTrue(ring(app, 50).isEmpty());
    }
}
