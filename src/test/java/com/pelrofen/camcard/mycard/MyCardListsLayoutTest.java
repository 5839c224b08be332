/*
 * Builds three screens in one test and checks them: RecommendDownloadActivity,
 * CityLocationActivity, and SysContactsRecommendFragment hosted in a plain AppCompatActivity.
 * Screen pictures are written through MyCardScreensLayoutTest.draw. Native graphics make measuring
 * and drawing real. Each fit check has to run before draw, because draw lays the whole window out
 * again at 480x800.
 */
package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.connections.SysContactsRecommendFragment;
import com.pelrofen.camcard.mycard.activities.CityLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The download recommendation page shows its QR code and share rows (all on a 320x470 screen), the
 * city picker lists the provinces by name, and the phone-contacts recommendation shows its save-all
 * and ignore controls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCardListsLayoutTest {

    @Test
    public void theRecommendationPagesAndTheCityPickerShowTheirControls() throws Exception {
        RecommendDownloadActivity recommend = Robolectric.buildActivity(RecommendDownloadActivity.class).setup().get();
        // Runs the layout work queued on the main looper before any positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        // every share row shows whole on the host's default 320x470 screen
        for (int id : new int[] {R.id.activity_recommend_smsLayout, R.id.activity_recommend_emailLayout,
                R.id.activity_recommend_facebookLayout, R.id.activity_recommend_twitterLayout}) {
            View row = recommend.findViewById(id);
            int[] at = new int[2];
            row.getLocationInWindow(at);
            // at[1] is the row's top in the window. A row fits when its height is positive and its
            // top plus height is not past the decor view's bottom.
            assertTrue(row.getHeight() > 0 && at[1] + row.getHeight() <= recommend.getWindow().getDecorView().getHeight());
        }
        // Runs after the fit checks, because draw measures the decor again at 480x800.
        MyCardScreensLayoutTest.draw(recommend.getWindow().getDecorView(), "recommend-download");
        assertNotNull(((ImageView) recommend.findViewById(R.id.activity_recommend_qr)).getDrawable());
        assertEquals(View.GONE, recommend.findViewById(R.id.activity_recommend_wxLayout).getVisibility());

        CityLocationActivity city = Robolectric.buildActivity(CityLocationActivity.class).setup().get();
        ListView provinces = city.findViewById(R.id.lv_province);
        // The province list starts empty and fills later. This waits up to 500 rounds of 20 ms,
        // about 10 s, idling the looper, until the adapter has an item.
        for (int i = 0; i < 500 && provinces.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Row 0 is built with no recycled view; its tv_province must show the item's toString.
        TextView province = provinces.getAdapter().getView(0, null, provinces).findViewById(R.id.tv_province);
        assertEquals(provinces.getAdapter().getItem(0).toString(), province.getText().toString());

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the unstarted activity, because AppCompat views throw during
        // onCreate unless a Theme.AppCompat theme is already in place.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        AppCompatActivity host = controller.setup().get();
        // commitNow attaches the fragment at once, so its views can be found in the next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SysContactsRecommendFragment()).commitNow();
        MyCardScreensLayoutTest.draw(host.getWindow().getDecorView(), "sys-contacts-recommend");
        Button saveAll = host.findViewById(R.id.btn_save_all_card);
        assertEquals(host.getString(R.string.cc_base_1_1_save_all), saveAll.getText().toString());
        // The widths are positive only because draw has just laid the window out.
        assertTrue(saveAll.getWidth() > 0 && host.findViewById(R.id.tv_ignore).getWidth() > 0);
    }
}
