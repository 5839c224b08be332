/*
 * Launches DisplayResultActivity with the extras of a verified store purchase. It checks that the
 * title shows the finished-payment text and that the product name from the order JSON fills its
 * view.
 */
package com.pelrofen.advancedaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase result: a verified purchase (732) shows the finished payment and the order under it. */
@RunWith(RobolectricTestRunner.class)
public class DisplayResultActivityTest {

    @Test
    public void aVerifiedPurchaseShowsItsOrder() {
        // as GooglePayActivity.startDisplayResult sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayResultActivity.class)
                .putExtra("EXTRA_ORDERINFO", "{\"payway\":4,\"payload\":{\"uniq_id\":\"o17\",\"product_name\":\"Premium month\"}}")
                .putExtra("EXTRA_NATIVE_GOOGLE_PAY", true)
                .putExtra("EXTRA_ORDERINFO_RET", 732);
        // setup runs the full lifecycle, and the idle after it lets any work the activity posted
        // to the main looper finish before the views are read.
        DisplayResultActivity activity = Robolectric.buildActivity(DisplayResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected title is read from resources, so the check holds in whatever locale the
        // test runs.
        assertEquals(activity.getString(R.string.mp_a_msg_payment_finish),
                ((TextView) activity.findViewById(R.id.tv_pay_result_title)).getText().toString());
        assertEquals("Premium month", ((TextView) activity.findViewById(R.id.tv_product_subject)).getText().toString());
    }
}
