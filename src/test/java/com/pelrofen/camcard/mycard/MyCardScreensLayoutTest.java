/*
 * Hosts SendMyCardFragment in a bare AppCompatActivity and builds AgentScanCardActivity. Each
 * screen is drawn to a PNG with draw, and its buttons must then show pictures, sizes and words.
 * draw is also used by MyCardListsLayoutTest.
 */
package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.mycard.fragment.SendMyCardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The me tab's share row and the secretary page show their controls with their pictures and words. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCardScreensLayoutTest {

    /**
     * Measures the root at exactly 480x800, lays it out at that size and draws it into an ARGB
     * bitmap. The bitmap is saved as target/screens/<name>.png, relative to the working directory.
     * Callers rely on this layout pass for the nonzero sizes they check afterwards.
     */
    static void draw(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        // mkdirs returns false when the folder exists; the result is ignored, so repeated runs
        // overwrite the PNGs.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void theShareRowAndTheSecretaryPageShowTheirControls() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme goes on before setup, as AppCompat views need it when the activity
        // is created.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        AppCompatActivity host = controller.setup().get();
        // commitNow attaches the fragment synchronously, so draw and findViewById see its views.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SendMyCardFragment()).commitNow();
        draw(host.getWindow().getDecorView(), "me-share-row");
        for (int id : new int[] {R.id.iv_share_qrcode, R.id.iv_share_sms, R.id.iv_share_email, R.id.iv_share_more}) {
            ImageView button = host.findViewById(id);
            assertNotNull(button.getDrawable());
            // These sizes come from draw's 480x800 layout just above.
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
        }

        AgentScanCardActivity secretary = Robolectric.buildActivity(AgentScanCardActivity.class).setup().get();
        // Idles the main looper so the screen's queued work has run before it is drawn and read.
        shadowOf(Looper.getMainLooper()).idle();
        draw(secretary.getWindow().getDecorView(), "secretary");
        Button set = secretary.findViewById(R.id.set_my_secretary_Button);
        assertEquals(View.VISIBLE, secretary.findViewById(R.id.no_vip_LinearLayout).getVisibility());
        assertEquals(secretary.getString(R.string.cc_me_1_2_my_secretary_to_take_cards), set.getText().toString());
        assertTrue(set.getWidth() > 0 && set.getHeight() > 0);
    }
}
