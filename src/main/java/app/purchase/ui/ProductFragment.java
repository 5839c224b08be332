/*
 * Shows one order's id, provider, product name, total and icon, reading the order JSON and
 * optional icon bytes from the fragment arguments in onCreateView. With no usable icon bytes, a
 * new thread runs IconLoader, which fills iconBitmap and posts IconBitmapSetter through handler to
 * set the image. iconBitmap is shared by these threads and the fragment, and onDestroy recycles
 * whatever it holds.
 */
package app.purchase.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.payment.entity.OrderInfo;

public class ProductFragment extends Fragment {

    private TextView orderIdView;
    private TextView providerView;
    private TextView subjectView;
    private TextView feeView;
    ImageView iconView;

    OrderInfo order;
    Bitmap iconBitmap;
    /**
     * A no-arg Handler binds to the looper of the thread that creates the fragment, so
     * IconBitmapSetter runs there.
     */
    Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mp_pnl_product, container, false);

        orderIdView = view.findViewById(R.id.tv_order_id);
        iconView = view.findViewById(R.id.iv_product_icon);
        subjectView = view.findViewById(R.id.tv_product_subject);
        feeView = view.findViewById(R.id.tv_total_fee);
        providerView = view.findViewById(R.id.tv_product_provider);

        Bundle args = getArguments();
        // Arguments must be set and carry the order JSON under ORDER_INFO; a parse failure is
        // swallowed and leaves order null.
        String orderJson = args.getString("ORDER_INFO");
        try {
            order = OrderInfo.parse(orderJson);
        } catch (Exception ex) {
        }

        // Icon bytes are optional; undecodable bytes also give a null bitmap, which sends the view
        // down the download path.
        byte[] byteArray = args.getByteArray("EXTRA_BITMAP");
        if (byteArray != null) {
            iconBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }

        orderIdView.setText(getString(R.string.mp_a_label_order_id, order.getOrderId()));
        providerView.setText(order.getProductProvider());
        subjectView.setText(order.getProductName());
        feeView.setText(order.getTotalAmountStr());

        if (iconBitmap != null) {
            iconView.setImageBitmap(iconBitmap);
        } else {
            new Thread(new IconLoader(this)).start();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Frees whichever bitmap is held, whether it came from the arguments or the download.
        if (iconBitmap != null) {
            iconBitmap.recycle();
        }
        super.onDestroy();
    }
}
