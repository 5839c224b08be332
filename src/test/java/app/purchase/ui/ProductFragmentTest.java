/*
 * Hosts the purchase-result fragment in a plain activity and checks that the order passed in its
 * arguments fills the order, product, provider and amount views. The order travels as a JSON
 * string under ORDER_INFO, and an icon as PNG bytes under EXTRA_BITMAP.
 */
package app.purchase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {

    /** The purchase result shows the order's number, product, seller and amount. */
    @Test
    public void showsTheOrder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app theme is set before the fragment is added, so the fragment's layout inflates
        // with the app's styles.
        activity.setTheme(R.style.AppTheme);
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        // Compressing a blank 4×4 bitmap to PNG yields real image bytes for the icon argument.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        Bundle args = new Bundle();
        args.putString("ORDER_INFO", "{\"payway\":4,\"payload\":{\"uniq_id\":\"A17\",\"product_name\":\"Premium, one year\","
                + "\"product_provider\":\"Card reader\",\"total_amount_str\":\"$9.99\"}}");
        args.putByteArray("EXTRA_BITMAP", icon.toByteArray());
        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's view exists for the lookups
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Checked with contains rather than equals, so text shown around the id does not fail the
        // check.
        assertTrue(((TextView) fragment.getView().findViewById(R.id.tv_order_id)).getText().toString().contains("A17"));
        assertEquals("Premium, one year", ((TextView) fragment.getView().findViewById(R.id.tv_product_subject)).getText().toString());
        assertEquals("Card reader", ((TextView) fragment.getView().findViewById(R.id.tv_product_provider)).getText().toString());
        assertEquals("$9.99", ((TextView) fragment.getView().findViewById(R.id.tv_total_fee)).getText().toString());
    }
}
