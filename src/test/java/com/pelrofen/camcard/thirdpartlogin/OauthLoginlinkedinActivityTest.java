/*
 * Drives the LinkedIn login activity's web view client with three redirect URLs and checks when
 * the activity finishes with a result. A redirect with a different state, even one that carries a
 * code, leaves the activity running. So does a redirect with the expected state but no code. Only
 * the redirect with both the expected state and a code finishes the activity, with RESULT_OK and
 * the code in the TOKEN extra.
 */
package com.pelrofen.camcard.thirdpartlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The LinkedIn login screen hands back the authorisation code only from its own redirect. */
@RunWith(RobolectricTestRunner.class)
public class OauthLoginlinkedinActivityTest {
    private static final String REDIRECT = "https://www.cardapp.example/oauth2/access?type=linkedin";

    @Test
    public void redirectWithOurStateReturnsTheCode() {
        OauthLoginlinkedinActivity activity = Robolectric.buildActivity(OauthLoginlinkedinActivity.class,
                new Intent()).setup().get();
        LinkedinWebViewClient client = new LinkedinWebViewClient(activity);

        // A code paired with a state the activity did not issue must be ignored, so this call must
        // not finish the activity.
        client.shouldOverrideUrlLoading(activity.webView, REDIRECT + "&state=forged&code=abc");
        // The right state without a code must not finish the activity either; the assertion below
        // covers both calls.
        client.shouldOverrideUrlLoading(activity.webView, REDIRECT + "&state=E3ZYKC1T6H2yP4z");
        assertFalse(activity.isFinishing());

        // Both the matching state and the code are present, so the client now finishes the
        // activity and passes "abc" back as the result.
        client.shouldOverrideUrlLoading(activity.webView, REDIRECT + "&state=E3ZYKC1T6H2yP4z&code=abc");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("abc", shadowOf(activity).getResultIntent().getStringExtra("TOKEN"));
    }
}
