/*
 * These tests check the topics screen against a fake IM server that answers two request types.
 * When no topics are ordered, a notice shows, and tapping a hot topic moves it into the user's own
 * list and hides that notice. The industry row starts a picker; the test builds that picker,
 * chooses an entry on two levels, and passes the result back so the row shows the chosen industry.
 */
package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.mycard.activities.ChooseIndustryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** My topics, opened from the info flow list: with none ordered it says so, a hot topic tapped is ordered, and the industry row picks the industry. */
@RunWith(RobolectricTestRunner.class)
public class OrderContentActivityTest {

    @Test
    public void noTopicsSaysSoAndATappedHotTopicIsOrdered() throws Exception {
        // Type 5220 answers with an empty industry and no keys, which is what makes the "none"
        // notice show. Type 5221 answers with the two hot keys, Steel and Logistics.
        try (SignedInImServer server = new SignedInImServer(m -> "5220".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"industry_id\":\"\",\"key_limit\":5,\"keys\":[]}}"
                : "5221".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"infos\":[{\"id\":\"k1\",\"desc\":\"Steel\"},{\"id\":\"k2\",\"desc\":\"Logistics\"}]}}"
                : null)) {
            OrderContentActivity activity = Robolectric.buildActivity(OrderContentActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OrderContentActivity.class)).setup().visible().get();
            RecyclerView hot = activity.findViewById(R.id.hot_keys_recycler_view);
            // The hot list fills in asynchronously, so the test polls until both rows exist.
            OtherInfoflowListActivityTest.waitFor(() -> hot.getChildCount() == 2);
            TextView none = activity.findViewById(R.id.no_mine_tv);
            assertTrue(none.isShown() && none.getHeight() > 0);
            assertFalse(none.getText().toString().isEmpty());
            assertTrue(hot.getHeight() > 0 && hot.getChildAt(0).getHeight() > 0);

            hot.getChildAt(0).findViewById(R.id.tv_text).performClick();
            // Advances the main looper by one second, so that posted and delayed work from the tap
            // runs before the user's own list is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            RecyclerView mine = activity.findViewById(R.id.my_keys_recycler_view);
            OtherInfoflowListActivityTest.waitFor(() -> mine.getChildCount() == 1);
            assertEquals("Steel", ((TextView) mine.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
            // Once the user has a topic, the "none" notice is hidden entirely (GONE) rather than
            // merely invisible.
            assertEquals(View.GONE, none.getVisibility());
            assertTrue(mine.getHeight() > 0);
        }
    }

    @Test
    public void theIndustryRowOpensThePickerAndShowsTheChosenIndustry() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> "5220".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"industry_id\":\"\",\"key_limit\":5,\"keys\":[]}}"
                : "5221".equals(m.optString("api_type")) ? "{\"ret\":0,\"data\":{\"infos\":[]}}" : null)) {
            OrderContentActivity activity = Robolectric.buildActivity(OrderContentActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OrderContentActivity.class)).setup().visible().get();
            activity.findViewById(R.id.industry_tv).performClick();
            Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The started intent is resolved through the package manager, which proves it reaches
            // ChooseIndustryActivity. A null result is compared as null, so the assertion fails
            // instead of throwing.
            ResolveInfo picker = activity.getPackageManager().resolveActivity(choose, 0);
            assertEquals(ChooseIndustryActivity.class.getName(), picker == null ? null : picker.activityInfo.name);

            Activity chooser = Robolectric.buildActivity(ChooseIndustryActivity.class,
                    new Intent(choose).setClassName(activity, picker.activityInfo.name)).setup().get();
            ListView levelOne = chooser.findViewById(R.id.lv_industry_level_one_list);
            OtherInfoflowListActivityTest.waitFor(() -> levelOne.getAdapter() != null);
            // The picker's choice is position 2 on level one and then position 0 on level two. The
            // assertion below expects that pair to give "Banking".
            levelOne.performItemClick(null, 2, 0);
            ShadowLooper.idleMainLooper();
            ((ListView) chooser.findViewById(R.id.lv_industry_level_two_list)).performItemClick(null, 0, 0);
            // The picker's result is passed to the topics screen by hand, because Robolectric does
            // not deliver it.
            shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            assertEquals("Banking", ((TextView) activity.findViewById(R.id.industry_tv)).getText().toString());
        }
    }
}
