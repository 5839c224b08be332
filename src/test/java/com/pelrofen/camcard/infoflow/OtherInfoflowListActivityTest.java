package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.view.CustomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

/** Another person's posts, opened from their latest post: the list shows them, and a picture opens full size. */
@RunWith(RobolectricTestRunner.class)
public class OtherInfoflowListActivityTest {

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void thePostsShowAndAPictureOpensFullSize() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> "5203".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":[{\"info_id\":\"o1\",\"uid\":\"2000\",\"time\":2000,\"type\":1,"
                + "\"content\":{\"text\":\"Our new plant\",\"images\":[\"plant1.jpg\"]}},"
                + "{\"info_id\":\"o2\",\"uid\":\"2000\",\"time\":1000,\"type\":1,\"content\":{\"text\":\"Hiring welders\"}}]}"
                : null)) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            server.files.put("plant1.jpg", png.toByteArray());

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherInfoflowListActivity.class)
                    .putExtra("EXTRA_USER_ID", "2000").putExtra("EXTRA_FROM_TYPE", OtherInfoflowListActivity.fromType);
            OtherInfoflowListActivity activity = Robolectric.buildActivity(OtherInfoflowListActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.lv_info_flow);
            waitFor(() -> list.getChildCount() >= 2);
            assertEquals(2, list.getAdapter().getCount());
            assertTrue(list.getHeight() > 0 && list.getChildAt(0).getHeight() > 0);

            ImageView photo = list.getChildAt(0).findViewById(R.id.iv_photo);
            photo.performClick();
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShowInfoFlowImageActivity.class.getName(), viewer.getComponent().getClassName());
            ShowInfoFlowImageActivity pictures = Robolectric.buildActivity(ShowInfoFlowImageActivity.class, viewer).setup().get();
            CustomImageView image = pictures.findViewById(R.id.imageview);
            waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 64);
            assertEquals(64, image.getDrawable().getIntrinsicWidth());
            // the picture is shown on the whole screen
            View page = pictures.findViewById(R.id.viewpager_show_image);
            assertTrue(page.getHeight() > 400);
            assertEquals(page.getHeight(), image.getHeight());
        }
    }
}
