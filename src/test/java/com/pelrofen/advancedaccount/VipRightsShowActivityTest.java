package com.pelrofen.advancedaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The premium rights page: a subscription opens the store only for a product the app knows. */
@RunWith(RobolectricTestRunner.class)
public class VipRightsShowActivityTest {

    @Test
    public void withoutAProductNoPurchaseStarts() {
        VipRightsShowActivity activity = Robolectric.buildActivity(VipRightsShowActivity.class).setup().get();
        // the comparison rows stand one under another
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) activity.findViewById(R.id.permium_func_table_layout)).getOrientation());
        activity.findViewById(R.id.btn_month_auto_renew).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.cc_load_error), ShadowToast.getTextOfLatestToast());
    }
}
