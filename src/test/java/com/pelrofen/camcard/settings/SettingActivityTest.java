/*
 * Drives the settings hub, its cards-and-recognition screen and its about screen under
 * Robolectric, tapping rows and checking which activity each tap starts and which title each bar
 * shows. The click helper taps a view and reads the class name of the next started activity from
 * the activity's shadow. The up helper finds the ImageButton children of the appcompat action bar
 * and taps them. The last test lays the hub out as visible and idles the main looper, so rows have
 * measured heights before they are compared with the window's height.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.NotifySettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings hub opens its screens; the about screen offers a saved update and opens the follow page. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Returns the class name of the activity that the tap started. getNextStartedActivity takes
     * the intent off the queue, so repeated calls on one activity read successive starts in order.
     * A tap that starts nothing yields a null intent and a NullPointerException on the next line.
     */
    private static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    /** Taps the up arrow of the window's action bar. */
    private static void up(Activity activity) {
        // Every ImageButton child of the bar is clicked, so the loop does not stop at the first
        // one it finds.
        ViewGroup bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void theHubRowsOpenTheirScreens() {
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(hub.getString(R.string.c_text_me_settings), hub.getSupportActionBar().getTitle().toString());
        assertEquals(OcrManagerActivity.class.getName(), click(hub, R.id.ll_ocr));
        // the screen's bar says the row's words, and its up arrow goes back to the hub
        OcrManagerActivity cards = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        // The bar is read here from the layout's own toolbar view rather than through
        // getSupportActionBar, and its ImageButton children are clicked in the same way up() does.
        Toolbar bar = cards.findViewById(R.id.toolbar);
        assertEquals(hub.getString(R.string.setting_cards_and_recognition), bar.getTitle().toString());
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // isFinishing turns true once finish has been called, which is how the arrow is seen to
        // close the screen.
        assertTrue(cards.isFinishing());
        // The same hub is reused for each row, so each click returns the start made by that row's
        // tap.
        assertEquals(PrivacySettingActivity.class.getName(), click(hub, R.id.ll_lock));
        assertEquals(SettingDetailActivity.class.getName(), click(hub, R.id.ll_info));
        // the about screen and the hub are titled in their bars and close with its up arrow
        SettingDetailActivity about = Robolectric.buildActivity(SettingDetailActivity.class).setup().get();
        assertEquals(hub.getString(R.string.lite_setting_about), about.getSupportActionBar().getTitle().toString());
        up(about);
        assertTrue(about.isFinishing());
        // Closing the hub comes last, so it is still running for every row tapped above.
        up(hub);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void theAboutScreenOffersTheSavedUpdate() {
        SettingDetailActivity about = Robolectric.buildActivity(SettingDetailActivity.class).setup().get();
        // With no update URL saved, the new-version badge is gone.
        assertEquals(View.GONE, about.findViewById(R.id.app_update_new_ImageView).getVisibility());
        assertEquals(LikeSettingDelegate.LikeSettingActivity.class.getName(), click(about, R.id.follow_LinearLayout));

        // commit writes the URL before the about screen is built again, so the new instance starts
        // with a saved update.
        PreferenceManager.getDefaultSharedPreferences(about).edit().putString("key_app_update_url", "http://127.0.0.1/a.apk").commit();
        // A fresh instance is needed because the badge is checked after setup, and the first one
        // was set up before the URL existed.
        about = Robolectric.buildActivity(SettingDetailActivity.class).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.app_update_new_ImageView).getVisibility());
        about.findViewById(R.id.update_LinearLayout).performClick();
        Intent update = shadowOf(about).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), update.getComponent().getClassName());
        // The extra must be present and true; if it were missing, the default false would fail
        // this check.
        assertEquals(true, update.getBooleanExtra("intent_is_show_update", false));
    }

    /** The hub's rows show, each a row's height with its label, and the account box asks a new user to sign in. */
    @Test
    public void theHubShowsItsRowsWithTheirLabels() {
        // visible() attaches the window so views get laid out, and idling the main looper runs the
        // pending layout before heights are read.
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        int screen = hub.getWindow().getDecorView().getHeight();
        for (int id : new int[] {R.id.ll_account_box, R.id.ll_ocr, R.id.ll_notifications, R.id.ll_info}) {
            View row = hub.findViewById(id);
            // Each row must be taller than zero and shorter than a quarter of the window, in
            // integer division: with an 800-pixel window, a row must be under 200 pixels.
            assertTrue(row.getHeight() > 0 && row.getHeight() < screen / 4);
        }
        // The notifications row's label is taken as its first child.
        assertEquals(hub.getString(R.string.c_msg_notification_center),
                ((TextView) ((ViewGroup) hub.findViewById(R.id.ll_notifications)).getChildAt(0)).getText().toString());
        TextView signIn = hub.findViewById(R.id.tv_label_sign_in_up);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        // The literal English text ties this check to the default locale's strings.
        assertEquals("Log in or sign up", signIn.getText().toString());
        assertEquals(NotifySettingFragment.Activity.class.getName(), click(hub, R.id.ll_notifications));
    }
}
