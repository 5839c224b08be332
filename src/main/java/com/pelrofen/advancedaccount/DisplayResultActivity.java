/*
 * Shows the outcome of a payment. onCreate reads the order JSON, image bytes and native-pay flag
 * from the launching intent. It adds a ProductFragment when the order parses with an id. It then
 * either shows success at once for return code 732 or starts a NotifyPaySuccessTask against the
 * purchase notify URL, handing it the handler. ResultHandler, created with this activity, changes
 * the title, icon, loading view and check-later text, so those view fields must be looked up in
 * onCreate. For native payments, leaving the screen posts one PayResultEvent.
 */
package com.pelrofen.advancedaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.event.PayResultEvent;
import com.pelrofen.payment.entity.NotifySuccParams;
import com.pelrofen.payment.entity.OrderInfo;

import app.purchase.net.PurchaseNet;
import app.purchase.ui.ProductFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayResultActivity extends AppCompatActivity {

    private ProductFragment resultFragment;
    TextView titleText;

    TextView checkLaterText;

    ImageView statusIcon;

    LinearLayout loadingView;

    /**
     * Created with the activity on the main thread, so its messages run there after onCreate
     * returns, when the view fields below are already set.
     */
    private Handler handler = new ResultHandler(this);
    private NotifyPaySuccessTask queryTask;

    private boolean nativePay = false;
    /**
     * Ensures the PayResultEvent is posted at most once per activity.
     */
    private boolean resultNotified = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only native payments post the event, and a second back press does not post it again.
        if (nativePay && !resultNotified) {
            resultNotified = true;
            EventBus.getDefault().post(new PayResultEvent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatActivity activity = this;
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Intent intent = activity.getIntent();

        final String orderInfo = intent.getStringExtra("EXTRA_ORDERINFO");
        final byte[] image = intent.getByteArrayExtra("EXTRA_BITMAP");
        nativePay = intent.getBooleanExtra("EXTRA_NATIVE_GOOGLE_PAY", false);
        activity.setContentView(R.layout.mp_ac_payment_result);
        resultFragment = new ProductFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("ORDER_INFO", orderInfo);
        bundle.putByteArray("EXTRA_BITMAP", image);
        resultFragment.setArguments(bundle);
        // A parse exception is swallowed and leaves info null, so the fragment is added only for
        // an order that has an id.
        OrderInfo info = null;
        try {
            info = OrderInfo.parse(orderInfo);
        } catch (Exception e) {

        }
        if (info != null && info.getOrderId() != null) {
            final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, resultFragment, null);
            transaction.commit();
        }

        titleText = (TextView) findViewById(R.id.tv_pay_result_title);
        checkLaterText = findViewById(R.id.check_later_tv);
        statusIcon = findViewById(R.id.iv_pay_status_icon);
        loadingView = findViewById(R.id.iv_wait_loading);
        // A missing extra gives 0, which takes the notify path.
        final int errCode = intent.getIntExtra("EXTRA_ORDERINFO_RET", 0);
        // Code 732 shows success without any network call.
        if (errCode == 732) {
            handler.sendEmptyMessage(ResultHandler.SHOW_RESULT_SUCC);
        } else {
            try {
                // A malformed RESULT JSON lands in the catch below and shows the waiting state
                // instead.
                final String params = intent.getStringExtra("RESULT");
                JSONObject object = new JSONObject(params);
                queryTask = new NotifyPaySuccessTask(handler, new NotifySuccParams(object));
                queryTask.execute(PurchaseNet.getNotifyUrl());
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(ResultHandler.SHOW_RESULT_HANDING);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed, so it also posts the native-pay event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }
}
