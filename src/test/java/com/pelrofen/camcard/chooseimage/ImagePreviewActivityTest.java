/*
 * Checks the image preview's two ways out: Send returns the whole selection with
 * RESULT_FIRST_USER, and Back returns RESULT_OK with just the images still checked.
 */
package com.pelrofen.camcard.chooseimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chooseimage.data.Image;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    /**
     * Builds the launch intent with a list of Image objects under intent_selected_image, each with
     * id -1 and the given path.
     */
    private static Intent previewOf(String... paths) {
        ArrayList<Image> images = new ArrayList<>();
        for (String path : paths) {
            images.add(new Image(-1L, path));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class);
        intent.putExtra("intent_selected_image", images);
        return intent;
    }

    /**
     * Reads the result list the activity set; the cast is unchecked because getSerializableExtra
     * returns a plain Serializable.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<Image> chosen(Activity activity) {
        return (ArrayList<Image>) shadowOf(activity).getResultIntent().getSerializableExtra("result_selected_image");
    }

    @Test
    public void sendAnswersTheSelectionAndBackKeepsTheUnchecked() {
        ImagePreviewActivity send = Robolectric.buildActivity(ImagePreviewActivity.class,
                previewOf("/sdcard/a.jpg", "/sdcard/b.jpg")).setup().get();
        // Idling lets the preview set up its views before the click.
        ShadowLooper.idleMainLooper();
        send.findViewById(R.id.tv_send).performClick();
        assertTrue(send.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(send).getResultCode());
        assertEquals(2, chosen(send).size());
        // The default is true, so this passes only if the result carries result_is_org_img set to
        // false.
        assertFalse(shadowOf(send).getResultIntent().getBooleanExtra("result_is_org_img", true));

        ImagePreviewActivity back = Robolectric.buildActivity(ImagePreviewActivity.class,
                previewOf("/sdcard/a.jpg", "/sdcard/b.jpg")).setup().get();
        ShadowLooper.idleMainLooper();
        // Unchecks the image shown first, a.jpg, leaving b.jpg as the single checked image.
        back.findViewById(R.id.cb_select).performClick();
        back.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertEquals("/sdcard/b.jpg", chosen(back).get(0).getPath());
        assertEquals(1, chosen(back).size());
    }
}
