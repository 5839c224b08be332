/*
 * Drives two screens with Robolectric's native graphics, so text and bitmaps are measured and
 * decoded as drawn. The first test takes the PasswordDialogPreference from the settings screen,
 * opens its dialog through the preference's click listener, and covers a mismatched pair, a stored
 * encoded password, the success dialog's return to the main screen, a wrong unlock and a right
 * one. The second writes three cached PNG files where the image loader looks and opens
 * ChooseCardActivity with two of them. It waits for both check boxes to carry a tag, then loads
 * the third file through the shared ImageLoader2 after the activity is destroyed.
 */
package com.pelrofen.camcard.settings.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardupdate.view.ChooseCardActivity;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.settings.OcrManagerActivity;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tmpmsg.TempPolicy;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The general settings' app lock: set a card holder password, then remove it with the right one only. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogPreferenceTest {

    /**
     * Calls the click listener directly instead of clicking a preference view, then idles so the
     * dialog is showing before it is fetched as the latest one.
     */
    private static AlertDialog clickAndGetDialog(PasswordDialogPreference lock) {
        lock.getOnPreferenceClickListener().onPreferenceClick(lock);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the resulting toast or follow-up dialog appear before the caller
     * checks it.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as drawn
    public void aPasswordSetHereLocksAndOnlyTheRightOneRemovesIt() {
        OcrManagerActivity activity = Robolectric.buildActivity(OcrManagerActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The preference is found by its key on the settings screen.
        PasswordDialogPreference lock = (PasswordDialogPreference) activity.findPreference("setting_cardholder_password");

        AlertDialog set = clickAndGetDialog(lock);
        // the two fields say which is which, and the box shows the passwords
        assertEquals(activity.getString(R.string.input_new_pwd_hint), ((EditText) set.findViewById(R.id.lock_new_pwd_box)).getHint().toString());
        assertEquals(activity.getString(R.string.c_show_password), ((android.widget.CheckBox) set.findViewById(R.id.lockCheckBox)).getText().toString());
        // No unlock field appears while no password is stored, so this is the dialog for setting
        // one.
        assertNull(set.findViewById(R.id.unlock_pwd_box));
        // the second box's hint "Enter the password again" fits the box's width (a password box shows one line)
        EditText again = set.findViewById(R.id.lock_pwd_again_box);
        // The hint's drawn width must not exceed the box's width minus its total padding on both
        // sides: a 300-pixel box with 20 pixels each side leaves 260 for the text.
        assertTrue(again.getPaint().measureText(again.getHint().toString())
                <= again.getWidth() - again.getTotalPaddingLeft() - again.getTotalPaddingRight());
        ((EditText) set.findViewById(R.id.lock_new_pwd_box)).setText("2468");
        ((EditText) set.findViewById(R.id.lock_pwd_again_box)).setText("2469");
        press(set, DialogInterface.BUTTON_POSITIVE);
        // Differing entries give the mismatch toast and store nothing.
        assertEquals(activity.getString(R.string.msg_pwds_diff), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("cardHolder_Password", null));

        set = clickAndGetDialog(lock);
        ((EditText) set.findViewById(R.id.lock_new_pwd_box)).setText("2468");
        ((EditText) set.findViewById(R.id.lock_pwd_again_box)).setText("2468");
        press(set, DialogInterface.BUTTON_POSITIVE);
        // kept encoded, as the launcher and the unlock screen read it
        assertEquals(1, prefs.getInt("encript_cardHolder_Password", 0));
        // Decoding the stored text with encryptPassword and false gives back 2468, while the int
        // flag 1 marks the value as encoded.
        assertEquals("2468", Util.encryptPassword(prefs.getString("cardHolder_Password", null), false));
        // OK on the success message goes back to the main screen
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Once a password is set, the preference's title turns into the remove-lock text.
        assertEquals(activity.getString(R.string.cc_633_remove_app_lock), lock.getTitle().toString());

        AlertDialog unlock = clickAndGetDialog(lock);
        ((EditText) unlock.findViewById(R.id.unlock_pwd_box)).setText("1111");
        press(unlock, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.msg_pwd_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the stored one.
        assertFalse(prefs.getString("cardHolder_Password", "").isEmpty());

        unlock = clickAndGetDialog(lock);
        ((EditText) unlock.findViewById(R.id.unlock_pwd_box)).setText("2468");
        press(unlock, DialogInterface.BUTTON_POSITIVE);
        // The right password deletes the key.
        assertNull(prefs.getString("cardHolder_Password", null));
    }

    /** Choosing one's own card from two scanned photos: the second photo shows beside its box on the screen and can be chosen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eitherOfTwoScannedPhotosCanBeChosen() throws Exception {
        ArrayList<TempPolicy.CardPhotoUrlEntity> photos = new ArrayList<>();
        // The front and back scans go to the screen; the avatar is only cached, for the loader
        // check at the end.
        for (String name : new String[] {"/scan-front", "/scan-back", "/avatar"}) {
            TempPolicy.CardPhotoUrlEntity photo = new TempPolicy.CardPhotoUrlEntity(new JSONObject());
            photo.url = "task" + name;
            if (!name.equals("/avatar")) photos.add(photo);
            // already downloaded: the loader reads its cache file
            File cached = new File(ImageLoader2.CACHE_DIR, TianShuAPI.md5Hex16(name.equals("/avatar") ? "task" + name : InfoFlowUtil.getMultimediaUrl("task" + name)));
            cached.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cached)) {
                // A 540 by 320 bitmap; PNG is lossless, so the quality value of 100 has no effect.
                Bitmap.createBitmap(540, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ActivityController<ChooseCardActivity> controller = Robolectric.buildActivity(ChooseCardActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ChooseCardActivity.class).putExtra("EXTRA_SOURCE_ITEMS", photos)).setup();
        ChooseCardActivity activity = controller.get();
        ViewGroup list = activity.findViewById(R.id.ll_image_content);
        CheckBox first = list.getChildAt(0).findViewById(R.id.cb_indicator);
        CheckBox second = list.getChildAt(1).findViewById(R.id.cb_indicator);
        // Up to 500 rounds of 20 ms, ten seconds in all, ending once both check boxes carry a tag.
        for (int i = 0; i < 500 && (first.getTag() == null || second.getTag() == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int[] at = new int[2];
        second.getLocationOnScreen(at);
        // The second box must have width, and its right edge on screen must lie within the decor
        // view's width.
        assertTrue(second.getWidth() > 0 && at[0] + second.getWidth() <= activity.getWindow().getDecorView().getWidth());
        // Tapping the second container checks its box, leaves the first unchecked and enables
        // save.
        list.getChildAt(1).findViewById(R.id.rl_cb_container).performClick();
        assertTrue(second.isChecked());
        assertFalse(first.isChecked());
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());
        // the screen closed, other screens' pictures still load through the shared loader
        controller.pause().stop().destroy();
        ImageView avatar = new ImageView(activity);
        avatar.setId(R.id.iv_display);
        Bitmap[] loaded = new Bitmap[1];
        // The callback stores the bitmap, which the loop below waits for.
        ImageLoader2.getInstance(new Handler()).load("task/avatar", null, avatar, (bitmap, view, path) -> loaded[0] = bitmap);
        // The same polling as above: up to ten seconds, until the bitmap arrives.
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(loaded[0] != null);
    }
}
