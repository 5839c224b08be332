/*
 * Feeds VipAccountManager membership info built from JSON shaped like a server reply and checks
 * isVip on either side of the expiry time.
 */
package com.pelrofen.advancedaccount;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Premium lasts until its expiry time (seconds): after it the user counts as a non-member. */
@RunWith(RobolectricTestRunner.class)
public class VipAccountManagerTest {

    VipAccountManager manager = VipAccountManager.getInstance(RuntimeEnvironment.getApplication());

    void membership(long expireSeconds) throws Exception {
        // Both is_vip and is_adv are 1, so only expire_time differs between the calls below.
        manager.updateVipInfo(new VipOrAdvancedAccountInfo(new JSONObject(
                "{\"data\":{\"is_vip\":1,\"adv_info\":{\"is_adv\":1,\"expire_time\":" + expireSeconds + "}}}")));
    }

    @After
    public void tearDown() {
        // Writes a reset info after each test, so a premium state set here does not carry over to
        // other tests through getInstance.
        manager.updateVipInfo(new VipOrAdvancedAccountInfo(0, -1, 0, 0));
    }

    @Test
    public void anExpiredMembershipIsNoLongerPremium() throws Exception {
        // Expiry is in seconds, so the millisecond clock is divided by 1000; an hour ahead counts
        // as premium and a minute behind does not.
        long now = System.currentTimeMillis() / 1000;
        membership(now + 3600);
        assertTrue(manager.isVip());
        membership(now - 60);
        assertFalse(manager.isVip());
    }
}
