package com.pelrofen.camcard.main.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BCRService;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A photo the engine cannot read leaves a failed card, which the failed list holds and its screen offers to type in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class RecogFailCardActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unreadablePhotoBecomesAFailedCardToTypeIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = CardImages.write(tmp.newFile("blank.jpg"));
        ContentValues card = new ContentValues();
        card.put("card_source", 8);
        card.put("recognize_state", 1);
        card.put("sync_state", -1);
        long cardId = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card));
        ContentValues image = new ContentValues();
        image.put("contact_id", cardId);
        image.put("content_mimetype", 12);
        image.put("data1", photo.getPath());
        app.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, image);

        Intent recognise = new Intent(app, BCRService.class).putExtra("BCRService.cardId", cardId)
                .putExtra("BCRService.fileName", photo.getPath());
        Robolectric.buildService(BCRService.class, recognise).create().startCommand(0, 1);
        for (int i = 0; i < 1500 && !failed(app, cardId); i++) {
            Thread.sleep(200);
        }
        assertTrue(failed(app, cardId));

        RecogFailCardActivity screen = Robolectric.buildActivity(RecogFailCardActivity.class,
                new Intent(app, RecogFailCardActivity.class).putExtra("contact_id", cardId)).setup().get();
        screen.findViewById(R.id.manual_input_btn).performClick();

        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditContactActivity2.class.getName(), edit.getComponent().getClassName());
        assertEquals(cardId, edit.getLongExtra("contact_id", -1));
    }

    private static boolean failed(Application app, long cardId) {
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.CardDataAllColumns.FAIL_URI,
                new String[] {"_id"}, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getLong(0) == cardId) {
                    return true;
                }
            }
            return false;
        }
    }
}
