package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrofen.camcard.mycard.MyCardActivity;

import app.cloud.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;

/** The general settings' system camera option, once ticked, has the card capture open the system camera; the merge row opens merging. */
@RunWith(RobolectricTestRunner.class)
public class OcrManagerActivityTest {

    private static void tap(OcrManagerActivity settings, String key) {
        ListView rows = settings.getListView();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == settings.findPreference(key)) {
                shadowOf(rows).performItemClick(i);
            }
        }
    }

    @Test
    public void theSystemCameraTickedHereTakesTheCardPhoto() {
        OcrManagerActivity settings = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        tap(settings, "setting_use_system_camera");
        settings.finish();

        // a device's storage: mounted, with room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(settings.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        // my cards with none yet offers the ways to add one; the first is the camera
        MyCardActivity myCards = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent capture = shadowOf(myCards).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    }

    /**
     * The merge contacts row, which the international edition (this one) leaves out, opens in the
     * other edition the check before merging, which, once the cards were synced, opens the merge screen.
     */
    @Test
    public void theMergeRowOpensTheMergeScreen() {
        assertNull(Robolectric.buildActivity(OcrManagerActivity.class).setup().get().findPreference("setting_contact_merge"));
        AppConfig.getInstance().load(new ByteArrayInputStream("is_international_version=false\n".getBytes()));
        OcrManagerActivity settings = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        tap(settings, "setting_contact_merge");
        Intent check = shadowOf(settings).getNextStartedActivity();
        assertEquals(CheckBeforeMergeDialogActivity.class.getName(), check.getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(settings).edit().putLong("last_sync_time", 1L).commit();
        Activity checked = Robolectric.buildActivity(CheckBeforeMergeDialogActivity.class, check).setup().get();
        assertEquals(MergeContactActivity.class.getName(), shadowOf(checked).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new user's "Ask for a group after saving" is off, as the card editor reads it, and one tap turns it on. */
    @Test
    public void oneTapTurnsTheGroupQuestionOn() {
        OcrManagerActivity settings = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        CheckBoxPreference ask = (CheckBoxPreference) settings.findPreference("KEY_SHOW_SELECT_GROUP_TIPS");
        assertFalse(ask.isChecked());
        tap(settings, "KEY_SHOW_SELECT_GROUP_TIPS");
        assertTrue(ask.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("KEY_SHOW_SELECT_GROUP_TIPS", false));
    }

    /** The Chinese-to-Korean names row is offered in Korea alone (en_US here has none). */
    @Test
    public void noKoreanNamesRowOutsideKorea() {
        OcrManagerActivity settings = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        assertNull(settings.findPreference("setting_turn_chinese_to_korean"));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void theKoreanNamesRowShowsInKorea() {
        OcrManagerActivity settings = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        assertNotNull(settings.findPreference("setting_turn_chinese_to_korean"));
    }
}
