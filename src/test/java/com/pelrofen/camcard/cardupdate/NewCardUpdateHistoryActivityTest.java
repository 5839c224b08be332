/*
 * Tests the update history screen using type 10 message rows inserted straight into the message
 * provider, with the user id in data2. The activity is opened with a user id and a display name.
 * The test then polls the main looper until the adapter holds the header and the update row, and
 * reads the views of the rows on screen. The second test draws the placeholder avatar into a
 * canvas and reads the first text drawn into it.
 */
package com.pelrofen.camcard.cardupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.message.MessageContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A person's card update history lists their updates: what changed, the new company, and the card from before the first update. */
@RunWith(RobolectricTestRunner.class)
public class NewCardUpdateHistoryActivityTest {

    @Test
    public void listsThePersonsUpdatesWithTheCardBefore() throws InterruptedException {
        ContentValues update = new ContentValues();
        update.put("type", "10");
        update.put("data2", "u9");
        update.put("data5", 1000L);
        update.put("data6", 0);
        // data7 holds the organisation before the update and data8 the one after, and the row's
        // old and new company fields are asserted from these two.
        update.put("data7", "{\"org\":[{\"company\":\"Old Co\",\"title\":\"Clerk\"}]}");
        update.put("data8", "{\"org\":[{\"company\":\"New Co\",\"title\":\"Chief\",\"update_ret\":\"11\"}]}");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessageContract.CONTENT_URI, update);
        // EXTRA_USER_ID carries the same id as the row's data2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCardUpdateHistoryActivity.class)
                .putExtra("EXTRA_USER_ID", "u9").putExtra("EXTRA_PERSONAL_NAME", "Bob Lee");
        NewCardUpdateHistoryActivity activity = Robolectric.buildActivity(NewCardUpdateHistoryActivity.class, intent)
                .setup().get();
        ListView list = activity.findViewById(R.id.listview_new_card_update_history);
        // Waits until the header and the update are both in the adapter, for about 10 s at most.
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The header and one update, both shown on the screen.
        assertEquals(2, list.getAdapter().getCount());
        // One more idle lets the list lay out, so getChildCount counts the rows on screen rather
        // than just those in the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        // The new and old company fields use the same inner view id, so tv_company is looked up
        // inside each field to tell them apart.
        TextView newCompany = row.findViewById(R.id.new_company_info_field).findViewById(R.id.tv_company);
        TextView oldCompany = row.findViewById(R.id.old_company_info_field).findViewById(R.id.tv_company);
        assertEquals("New Co", newCompany.getText().toString());
        assertEquals("Old Co", oldCompany.getText().toString());
        // the update names what changed, each part once
        assertEquals("Updated in Company/Job title",
                ((TextView) row.findViewById(R.id.tv_update_description)).getText().toString());
    }

    /** A Korean person's history shows, until their picture comes, the first letter of their family name. */
    @Test
    public void aKoreanNamesAvatarShowsTheFamilyName() throws InterruptedException {
        ContentValues update = new ContentValues();
        update.put("type", "10");
        update.put("data2", "u8");
        update.put("data7", "{\"org\":[{\"company\":\"Old Co\"}]}");
        update.put("data8", "{\"org\":[{\"company\":\"New Co\",\"update_ret\":\"11\"}]}");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessageContract.CONTENT_URI, update);
        // The expected avatar text below is the first character of this name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCardUpdateHistoryActivity.class)
                .putExtra("EXTRA_USER_ID", "u8").putExtra("EXTRA_PERSONAL_NAME", "\uae40\ubbfc\uc218");
        NewCardUpdateHistoryActivity activity = Robolectric.buildActivity(NewCardUpdateHistoryActivity.class, intent)
                .setup().get();
        ListView list = activity.findViewById(R.id.listview_new_card_update_history);
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The avatar drawable is drawn at 90×90 into a scratch bitmap. Robolectric's shadow canvas
        // records text draws, so the first recorded text is the letter that the placeholder shows.
        Drawable avatar = ((ImageView) activity.findViewById(R.id.img_avatar)).getDrawable();
        Canvas canvas = new Canvas(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888));
        avatar.setBounds(0, 0, 90, 90);
        avatar.draw(canvas);
        assertEquals("\uae40", shadowOf(canvas).getDrawnTextEvent(0).text);
        // Removes the u8 row so it stays out of later queries on the provider.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MessageContract.CONTENT_URI, "data2='u8'", null);
    }
}
