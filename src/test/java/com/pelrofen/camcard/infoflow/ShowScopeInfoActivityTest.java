/*
 * Runs ShowScopeInfoActivity under Robolectric with the ChatCallbackHolder singleton's callbacks
 * swapped for a proxy, so the screen sees whichever account id a test picks. The proxy answers
 * only getAccountId and hands every other call to the callbacks captured when the test instance
 * was built. The @After method puts those captured callbacks back, so a swapped account never
 * leaks into the next test. One test flips the switch and reads the result the back press leaves.
 * The other checks that the screen finishes at once when there is no account.
 */
package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ShowScopeInfoActivityTest {

    /**
     * Captured as the instance is built, before signIn swaps anything, so it holds whatever
     * callbacks the singleton had going into this test.
     */
    private final ChatCallbackHolder.ChatCallbacks saved = ChatCallbackHolder.getInstance().getCallbacks();

    @After
    public void restore() {
        ChatCallbackHolder.getInstance().setCallbacks(saved);
    }

    /** The scope switch starts from the caller's value and goes back as the result. */
    @Test
    public void returnsTheChosenScope() {
        signIn("account-1");
        // The extra's false is the starting state that the assertFalse just below checks on the
        // switch.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowScopeInfoActivity.class)
                .putExtra("isRecommendKey", false);
        ActivityController<ShowScopeInfoActivity> controller =
                Robolectric.buildActivity(ShowScopeInfoActivity.class, intent).setup();
        ShowScopeInfoActivity activity = controller.get();
        SwitchCompat recommend = activity.findViewById(R.id.sw_is_recommend_stranger);
        assertFalse(recommend.isChecked());

        recommend.setChecked(true);
        // The back press is what sets the result, so the test reads it from the activity's shadow
        // without any caller activity.
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertTrue(org.robolectric.Shadows.shadowOf(activity).getResultIntent()
                .getBooleanExtra("isRecommendKey", false));
    }

    /** Without a signed-in account there is no scope to set: the screen closes. */
    @Test
    public void closesWithoutAccount() {
        // A null id stands for no signed-in account.
        signIn(null);
        ShowScopeInfoActivity activity = Robolectric.buildActivity(ShowScopeInfoActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    private void signIn(String accountId) {
        ChatCallbackHolder.ChatCallbacks callbacks = (ChatCallbackHolder.ChatCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { ChatCallbackHolder.ChatCallbacks.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getAccountId")) {
                        return accountId;
                    }
                    // Every method but getAccountId, including Object's own, is passed on
                    // unchanged to the saved callbacks.
                    return method.invoke(saved, args);
                });
        ChatCallbackHolder.getInstance().setCallbacks(callbacks);
    }
}
