/*
 * Opens AgentScanCardActivity as a non-member, then stores membership info through
 * VipAccountManager and pauses and resumes the activity. The two containers swap visibility
 * between these states, and a member without a secretary sees the set-up prompt. @After stores an
 * info object built from fixed values, so the membership set here does not carry over into other
 * tests.
 */
package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Taking the boss's cards through a secretary is a premium feature. */
@RunWith(RobolectricTestRunner.class)
public class AgentScanCardActivityTest {

    @After
    public void tearDown() {
        VipAccountManager.getInstance(RuntimeEnvironment.getApplication()).updateVipInfo(new VipOrAdvancedAccountInfo(0, -1, 0, 0));
    }

    @Test
    public void theSecretaryPageOffersPremiumUntilTheUserIsAMember() throws Exception {
        ActivityController<AgentScanCardActivity> controller = Robolectric.buildActivity(AgentScanCardActivity.class).setup();
        AgentScanCardActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_vip_LinearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.is_vip_FrameLayout).getVisibility());

        // This is the current time in seconds plus 31,536,000 (365 days), so the expire_time sent
        // in the JSON lies in the future.
        long nextYear = System.currentTimeMillis() / 1000 + 365L * 24 * 3600;
        VipAccountManager.getInstance(activity.getApplication()).updateVipInfo(new VipOrAdvancedAccountInfo(new JSONObject(
                "{\"data\":{\"is_vip\":1,\"adv_info\":{\"is_adv\":1,\"expire_time\":" + nextYear + "}}}")));
        // The checks after pause and resume show that the screen applies the new info when it
        // comes back.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.no_vip_LinearLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.is_vip_FrameLayout).getVisibility());
        // no secretary is set yet: the page offers to set one
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_secretary_container).getVisibility());
    }
}
