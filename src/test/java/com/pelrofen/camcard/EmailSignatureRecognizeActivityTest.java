/*
 * Runs the signature-recognition screen under Robolectric with a signature taken first from the
 * clipboard and then from a shared text intent, and follows the intent it starts into the card
 * editor. The first test goes on to save the card and looks for the e-mail row in the provider.
 * The second test also proves that other apps can reach the screen by a share, and checks how its
 * buttons lay out on a small display. Each test writes the editor's save-tip preference before it
 * builds the editor.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A mail signature on the clipboard is recognised into the card editor's fields and saved as a card. */
@RunWith(RobolectricTestRunner.class)
public class EmailSignatureRecognizeActivityTest {

    @Test
    public void pastedSignatureBecomesASavedCard() {
        // The signature goes on the clipboard before the screen is set up: its lines are name,
        // title, company, phone and e-mail.
        Application app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE)).setPrimaryClip(
                ClipData.newPlainText("mail", "Grace Hopper\nRear Admiral\nNavy Computing Lab\n+1 202 555 0143\ngrace@navy.example.com"));
        // as the add-card screen opens it
        Intent intent = new Intent(app, EmailSignatureRecognizeActivity.class).putExtra("group_id", -1L);
        // setup() runs create, start, resume and visible, so the screen's views exist when
        // findViewById is called.
        EmailSignatureRecognizeActivity screen = Robolectric.buildActivity(EmailSignatureRecognizeActivity.class, intent).setup().get();
        screen.findViewById(R.id.emailRecgButton).performClick();

        // getNextStartedActivity pops the earliest intent the screen started, and after the click
        // that must be the editor's intent.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditContactActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // commit() writes synchronously, so the value is stored before the editor's create() runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_EDIT_TIPS_SAVE_ACCOUNTS", true).commit();
        // Only create() is run, so the display name must already be filled in by that point.
        EditContactActivity2 editor = Robolectric.buildActivity(EditContactActivity2.class, next).create().get();
        assertEquals("Grace Hopper", ((TextView) editor.findViewById(R.id.et_display_name)).getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Paused AsyncTask jobs run inline on the calling thread, so any save work done that way
        // has finished before the query below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Only the existence of a row matters: some contact's data row with mimetype 5 and the
        // signature's address in data1.
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"contact_id"}, "content_mimetype=5 AND data1='grace@navy.example.com'", null, null)) {
            assertTrue(c.moveToFirst());
        }
    }

    /** A signature shared from a mail app opens the screen with it; on a small screen the two-line Recognise button
     *  stands whole in its row, level with Cancel. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aSignatureSharedFromAMailAppOpensTheScreenWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        // a mail app shares the selected signature as text
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Ada Byron\nAnalyst\n+44 20 7946 0018\nada@engine.example.com");
        // Resolves the share as the system would; the screen must be one of the matches and be
        // exported.
        java.util.List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(share, 0);
        assertTrue(found.stream().anyMatch(r -> r.activityInfo.name.equals(EmailSignatureRecognizeActivity.class.getName()) && r.activityInfo.exported));

        // Makes the intent explicit so that the build starts this screen, with the shared text
        // still in EXTRA_TEXT.
        share.setClassName(app, EmailSignatureRecognizeActivity.class.getName());
        EmailSignatureRecognizeActivity screen = Robolectric.buildActivity(EmailSignatureRecognizeActivity.class, share).setup().get();
        android.view.View recognise = screen.findViewById(R.id.emailRecgButton);
        // With the 320x470 dp qualifier and native graphics the real layout runs, and equal tops
        // put both buttons in one row.
        assertEquals(screen.findViewById(R.id.emailDiscardButton).getTop(), recognise.getTop());
        // If the bottom lies within the parent's height, both lines of the button fit inside its
        // row.
        assertTrue(recognise.getBottom() <= ((android.view.View) recognise.getParent()).getHeight());
        recognise.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditContactActivity2.class.getName(), next.getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_EDIT_TIPS_SAVE_ACCOUNTS", true).commit();
        EditContactActivity2 editor = Robolectric.buildActivity(EditContactActivity2.class, next).create().get();
        assertEquals("Ada Byron", ((TextView) editor.findViewById(R.id.et_display_name)).getText().toString());
    }
}
