package com.pelrofen.camcard.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BackupImportListTest;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Batch capture in a group: two cards shot within one second each keep their own picture and join the group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class CardFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void twoShotsInOneSecondKeepTheirOwnPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the launch makes the picture folders on a thread of its own (ImageSyncManager.checkImages, from
        // BcrApplication.onCreate), and a shot that finds no folder is kept as no card
        BackupImportListTest.idleUntil(() -> new File(PathConstants.thumbnailDir).isDirectory());
        BcrCaptureActivity capture = CaptureFragmentTest.openCapture(app);
        android.content.ContentValues group = new android.content.ContentValues();
        group.put("group_name", "Friends");
        long groupId = android.content.ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, group));
        capture.getIntent().putExtra("group_id", groupId); // as a group's capture button opens it
        View modes = capture.findViewById(R.id.btn_switch);
        View left = capture.findViewById(R.id.aci_left); // a tap on the batch side of the mode switch
        float x = left.getLeft() + left.getWidth() / 2f, y = left.getTop() + left.getHeight() / 2f;
        modes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        modes.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        CardFragment batch = CaptureFragmentTest.fragment(capture, CardFragment.class);
        // the gallery import stands under the camera's top bar, where the camera's More is
        int[] gallery = new int[2], topBar = new int[2];
        capture.findViewById(R.id.btn_more).getLocationInWindow(gallery);
        capture.findViewById(R.id.control_panel3_layout).getLocationInWindow(topBar);
        assertTrue(gallery[1] >= topBar[1] + capture.findViewById(R.id.control_panel3_layout).getHeight());
        byte[] ada = Files.readAllBytes(CardImages.write(tmp.newFile("ada.jpg"), CardImages.ADA).toPath());
        byte[] grace = Files.readAllBytes(CardImages.write(tmp.newFile("grace.jpg"), "Grace Hopper").toPath());

        batch.onPreviewFrame(ada, 900, 505); // the shutter's picture, as PhotoModule hands it on
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((TextView) capture.findViewById(R.id.btn_done)).getLineCount()); // Done (1) stands on one line
        capture.findViewById(R.id.btn_next).performClick();
        batch.onPreviewFrame(grace, 900, 505);
        capture.findViewById(R.id.btn_done).performClick();

        List<byte[]> pictures = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data1"}, "content_mimetype=12", null, "contact_id")) {
            while (c.moveToNext()) {
                pictures.add(Files.readAllBytes(new File(c.getString(0)).toPath()));
            }
        }
        assertEquals(2, pictures.size());
        assertArrayEquals(ada, pictures.get(0));
        assertArrayEquals(grace, pictures.get(1));
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                new String[] {"contact_id"}, "group_id=" + groupId, null, null)) {
            assertEquals(2, c.getCount());
        }
    }
}
