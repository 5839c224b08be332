/*
 * Sends the entry screen the intents that other apps and the system would send (a shared photo, an
 * opened spreadsheet, a contact insert, the still-image camera action and a card-exchange link)
 * and checks the card data, services and screens that follow. Most tests repeat the same steps:
 * grant permissions, mark shared storage as mounted with room on it, build the screen, answer its
 * storage request 122 as granted and drain the main looper. startResolved first makes the package
 * manager resolve the intent to this screen, so the manifest's filters are checked too. Cards are
 * read back through the app's content provider, either by recognize_state on the card row or by
 * data1 on its data rows.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** A card photo shared to the app becomes a card, and the recognition service fills in its fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class OpenInterfaceActivityTest {
    /**
     * Each test gets a fresh folder for its photo or spreadsheet, and the rule deletes it
     * afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sharedCardPhotoIsSavedAndRecognised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sharePhoto(app);

        // The first BCRService intent the app started carries the new card's id in its extra; -1
        // is used if the extra is missing.
        Intent service = startedService(app, BCRService.class);
        long cardId = service.getLongExtra("BCRService.cardId", -1);
        // Right after the import, before the service has run, the card row already exists with
        // state 1.
        assertEquals(1, recognizeState(app, cardId));

        // The service is created and handed the start intent by hand, with no flags and start id
        // 1.
        Robolectric.buildService(BCRService.class, service).create().startCommand(0, 1);
        // Polls every 200 ms for up to 1500 rounds, about five minutes, and stops as soon as the
        // state is 4; if the limit runs out first, the assert below fails.
        for (int i = 0; i < 1500 && recognizeState(app, cardId) != 4; i++) {
            Thread.sleep(200);
        }
        assertEquals(4, recognizeState(app, cardId));
        // Collects data1 of every data row of the card; the e-mail and the phone number must be
        // among them.
        List<String> fields = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data1"}, "contact_id=" + cardId, null, null)) {
            while (c.moveToNext()) {
                fields.add(c.getString(0));
            }
        }
        assertTrue(fields.toString(), fields.contains("ada@engines.example.com"));
        assertTrue(fields.toString(), fields.contains("+44 20 7946 0000"));
    }

    /** A shared card photo, with a blank card holder password stored (no lock), ends on the main screen. */
    @Test
    public void aSharedPhotoWithNoLockOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty string is stored rather than no key, so the blank-but-present case is the one
        // tested.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cardHolder_Password", "").commit();
        OpenInterfaceActivity activity = sharePhoto(app);

        // startedScreen keeps the last start that names a component, so earlier starts on the way
        // to the main screen do not matter.
        assertEquals(com.pelrofen.camcard.main.activitys.MainActivity.class.getName(), startedScreen(activity));
        assertTrue(activity.isFinishing());
    }

    /** A shared card photo with the card holder locked asks for the password, and the right one opens the main screen. */
    @Test
    public void aSharedPhotoWithALockOpensTheMainScreenForTheRightPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // stored as the lock setting stores it
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cardHolder_Password", Util.encodePassword("2468", true))
                .putInt("encript_cardHolder_Password", 1).commit();
        OpenInterfaceActivity activity = sharePhoto(app);

        // The latest dialog is taken as the unlock prompt; the password goes into its field and
        // the positive button submits it.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(com.pelrofen.BCRLite.R.id.unlock_pwd_box)).setText("2468");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Runs the main-looper tasks posted by the click before the started screens are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(com.pelrofen.camcard.main.activitys.MainActivity.class.getName(), startedScreen(activity));
    }

    /** Shares one card photo with the app and lets it import the photo. */
    private OpenInterfaceActivity sharePhoto(Application app) throws Exception {
        // The permission and the inline AsyncTask executor are set before the screen exists, so
        // the import can run through during the calls below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        deviceHasStorage(app);
        File photo = CardImages.write(tmp.newFile("card.jpg"), CardImages.ADA);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        OpenInterfaceActivity activity = Robolectric.buildActivity(OpenInterfaceActivity.class, send).setup().get();
        // Answers request 122 as a granted storage permission, as the system would, then idles the
        // main looper so that the posted work runs.
        activity.onRequestPermissionsResult(122, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The last screen that activity started by name, or null. */
    private static String startedScreen(android.app.Activity activity) {
        String name = null;
        // Drains every started intent and skips those with no component (action-only starts); the
        // last named one wins, and null comes back if none had a component.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                name = i.getComponent().getClassName();
            }
        }
        return name;
    }

    /** An Excel file opened with the app (VIEW) becomes a card for each of its rows. */
    @Test
    public void openedExcelFileBecomesCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        deviceHasStorage(app);
        File xls = tmp.newFile("cards.xls");
        // jxl writes an .xls workbook: row 0 gets 18 header labels, "column 0" to "column 17", and
        // row 1 is the only data row.
        jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(xls);
        jxl.write.WritableSheet sheet = book.createSheet("cards", 0);
        for (int column = 0; column < 18; column++) {
            sheet.addCell(new jxl.write.Label(column, 0, "column " + column));
        }
        sheet.addCell(new jxl.write.Label(0, 1, "Grace Hopper"));
        // Column 8 holds the address behind a "Work: " label, while the query below matches only
        // the bare address in data1.
        sheet.addCell(new jxl.write.Label(8, 1, "Work: grace@navy.example.com"));
        book.write();
        book.close();
        // A VIEW intent with the Excel MIME type and a file uri; the screen is built directly
        // rather than resolved.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(xls), "application/vnd.ms-excel");
        OpenInterfaceActivity activity = Robolectric.buildActivity(OpenInterfaceActivity.class, view).setup().get();

        activity.onRequestPermissionsResult(122, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // Passes if any data row holds the address, whatever its card id.
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"contact_id"}, "data1='grace@navy.example.com'", null, null)) {
            assertTrue(c.moveToFirst());
        }
    }

    /**
     * A contacts or dialer app's Create contact (android.intent.action.INSERT of a contact, with the number, the name
     * and a note) reaches the app, whose card editor opens filled in and saves the card with the note.
     */
    @Test
    public void anotherAppsNewContactOpensTheFilledEditorAndIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        deviceHasStorage(app);
        // The name and phone go in as plain "name" and "phone" extras and the note under the
        // Insert.NOTES key, with the contact-directory MIME type.
        Intent insert = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.dir/contact")
                .putExtra("name", "Lin Mei").putExtra("phone", "+1 202 555 0142")
                .putExtra(android.provider.ContactsContract.Intents.Insert.NOTES, "Met at the Poznan fair");
        OpenInterfaceActivity activity = startResolved(app, insert);
        Intent edit;
        // Skips action-only starts until the first intent that names a component, which must be
        // the editor; if the intents run out, edit is null and the assert below fails.
        do {
            edit = shadowOf(activity).getNextStartedActivity();
        } while (edit != null && edit.getComponent() == null);
        assertEquals(EditContactActivity2.class.getName(), edit.getComponent().getClassName());
        android.app.Activity editor = Robolectric.buildActivity(EditContactActivity2.class, edit).setup().get();
        // CardHolderJobsTest.settle is called after the build and after each save, before any view
        // or provider is read.
        com.pelrofen.camcard.cardholder.CardHolderJobsTest.settle();
        // The number is read from the data view inside the first child row of the phone field.
        android.view.ViewGroup phones = editor.findViewById(com.pelrofen.BCRLite.R.id.phone_field);
        assertEquals("+1 202 555 0142", ((android.widget.EditText) phones.getChildAt(0)
                .findViewById(com.pelrofen.BCRLite.R.id.data)).getText().toString());
        // the first save shows the tip on saving to the phone's contacts, the second saves
        shadowOf(editor).clickMenuItem(com.pelrofen.BCRLite.R.id.menu_save);
        com.pelrofen.camcard.cardholder.CardHolderJobsTest.settle();
        shadowOf(editor).clickMenuItem(com.pelrofen.BCRLite.R.id.menu_save);
        com.pelrofen.camcard.cardholder.CardHolderJobsTest.settle();
        // Reads CardContract's data rows by mimetype: the asserts expect the name under 1 and the
        // note under 8.
        try (Cursor c = app.getContentResolver().query(com.pelrofen.camcard.provider.CardContract.DataUris.CONTENT_URI,
                new String[] {"data1"}, "content_mimetype=1", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Lin Mei", c.getString(0));
        }
        try (Cursor c = app.getContentResolver().query(com.pelrofen.camcard.provider.CardContract.DataUris.CONTENT_URI,
                new String[] {"data1"}, "content_mimetype=8", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Met at the Poznan fair", c.getString(0));
        }
    }

    /**
     * The camera button's still-image action reaches the app, which asks for the camera and then, on a phone with a
     * camera app, opens its own card capture, or the camera app once "Use system camera" is set.
     */
    @Test
    public void theStillImageCameraActionAsksForTheCameraAndCaptures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        deviceHasStorage(app);
        // the app's folders stand under the storage of the run's first test; the camera is handed a file there
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(PathConstants.SDCARD));
        start.HostTestEnvironment.dropFileProviderFolders();
        // A fake camera app registered for ACTION_IMAGE_CAPTURE gives the phone an app to send a
        // capture intent to.
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        // Without the setting the app's own BcrCaptureActivity starts; once the setting is stored,
        // the same action must start ACTION_IMAGE_CAPTURE instead.
        assertEquals(BcrCaptureActivity.class.getName(), stillImageCapture(app).getComponent().getClassName());
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("setting_use_system_camera", true).commit();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, stillImageCapture(app).getAction());
    }

    /** The still-image camera action with "Use system camera" set: cancelling the camera app closes the app's screen too. */
    @Test
    public void cancellingTheSystemCameraClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        deviceHasStorage(app);
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(PathConstants.SDCARD));
        start.HostTestEnvironment.dropFileProviderFolders();
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("setting_use_system_camera", true).commit();
        // not resumed, so no storage request is still pending when its answer comes, as on a phone
        OpenInterfaceActivity activity = Robolectric.buildActivity(OpenInterfaceActivity.class,
                new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)).create().start().get();
        // Storage is granted under 122 first and then the camera under 121; the next start must be
        // the capture intent, with the screen still open.
        activity.onRequestPermissionsResult(122, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(121, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertFalse(activity.isFinishing());

        // Delivers RESULT_CANCELED for the capture intent back to the screen, which must then
        // finish.
        shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    /** Another app's STILL_IMAGE_CAMERA, the camera granted: the capture the app starts. */
    private static Intent stillImageCapture(Application app) {
        OpenInterfaceActivity activity = startResolved(app,
                new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        // Before any answer is given, the screen must have asked for a permission under request
        // 121.
        assertEquals(121, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(121, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The first started intent is returned; a second call on the same helper builds a new
        // screen, so its starts do not mix with these.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A camcardexchange: link opened on the phone reaches the app, which opens its card holder tab with the link. */
    @Test
    public void aCardExchangeLinkOpensTheCardHolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        deviceHasStorage(app);
        // The link is expected to come back unchanged as the main screen's intent data.
        Uri link = Uri.parse("camcardexchange://card?id=abc123");
        OpenInterfaceActivity activity = startResolved(app,
                new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.pelrofen.camcard.main.activitys.MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(link, home.getData());
        // The main screen is told which tab to show through intent_switch_2_fragment; if the extra
        // is missing the default 0 makes the assert fail.
        assertEquals(com.pelrofen.BCRLite.R.id.fragment_cardholder, home.getIntExtra("intent_switch_2_fragment", 0));
        assertTrue(activity.isFinishing());
    }

    /** Resolves intent as another app would send it, starts the screen it finds and lets it read its storage. */
    static OpenInterfaceActivity startResolved(Application app, Intent intent) {
        // Resolving with flags 0 checks the manifest; the null guard turns "nothing resolved" into
        // a failed assert rather than a NullPointerException.
        android.content.pm.ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(OpenInterfaceActivity.class.getName(), found == null ? null : found.activityInfo.name);
        // The intent is made explicit with the resolved class, so the build starts exactly the
        // screen that the package manager chose.
        OpenInterfaceActivity activity = Robolectric.buildActivity(OpenInterfaceActivity.class,
                intent.setClassName(app, found.activityInfo.name)).setup().get();
        activity.onRequestPermissionsResult(122, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Drains the main looper so that work posted after the storage answer has run before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A device with its shared storage mounted and room on it (the host reports neither). */
    static void deviceHasStorage(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 = 1,048,576 blocks for the files directory, with 1 << 19 = 524,288 of
        // them free and the same number available, so the space checks see half the storage as
        // free.
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Pops started services in order and returns the first one of the given class, dropping any of
     * other classes before it; if none matches it throws AssertionError.
     */
    static Intent startedService(Application app, Class<?> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getName() + " not started");
    }

    /**
     * Reads recognize_state from the card row addressed by id; -100 means no row, so a missing
     * card never equals an expected state.
     */
    static int recognizeState(Application app, long cardId) {
        try (Cursor c = app.getContentResolver().query(
                ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId),
                new String[] {"recognize_state"}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -100;
        }
    }
}
