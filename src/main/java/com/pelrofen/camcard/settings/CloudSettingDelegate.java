/*
 * Drives a screen for buying cloud balance through in-app billing; CloudSettingActivity creates
 * the delegate, and its onCreate sets up billing and then the views. mProducts backs the ListView
 * adapter, whose row buttons start purchases. Balance loads and purchase and payment verification
 * each run on a new background thread. mHandler takes numbered messages, 9 being the
 * loading-dialog timeout, and onDestroy removes messages 1 to 9.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.Purchase;
import com.pelrofen.logagent.LogAgent;

import ui.progress.ProgressDialog2;
import app.cloud.RegionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudSettingDelegate extends ActivityFragmentHelper {
    /**
     * Null until initBilling finds a network, and null again after onResume disposes it;
     * handleIabResult checks for null before use.
     */
    IabHelper mHelper;
    /**
     * Purchase-finished listener passed to launchPurchaseFlow; it is only created when initBilling
     * finds a network.
     */
    IabHelper.OnIabPurchaseFinishedListener mSetupListener;
    ProgressDialog2 mProgressDialog;
    TextView mBalanceText;
    ImageView mRefreshView;
    String mLastProductId;
    ProductAdapter mAdapter;
    ListView mListView;
    boolean mSetupDone = false;
    int mRetryCount = 0;
    boolean mIsBuying = false;
    /**
     * -1 means no row is pending. onActivityResult only starts a purchase when this is a valid
     * index into mProducts.
     */
    int mPendingPosition = -1;
    Boolean mIsLoading = false;
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the delegate, and
     * CloudSettingCallback handles every message posted here.
     */
    Handler mHandler = new Handler(new CloudSettingCallback(this));
    /**
     * Shared backing list of mAdapter. onActivityResult indexes it through mPendingPosition, so
     * both must describe the same rows.
     */
    List<ProductItem> mProducts = new ArrayList<ProductItem>();

    public CloudSettingDelegate(Activity activity, Object obj) {
        super(activity, obj);
    }

    /**
     * Without network it returns before creating the helper, so mHelper stays null.
     * handleIabResult and onResume both allow for that.
     */
    private void initBilling() {
        Util.info("CloudSettingDelegate", "mActivity=" + activity);
        if (!Util.isNetworkAvailable(activity)) {
            return;
        }
        mHelper = new IabHelper(activity, ((BcrApplication) getApplication()).getRsaPublicKey());
        mHelper.enableDebugLogging(true, "CloudSettingDelegate");

        mSetupListener = new CloudPurchaseListener(this);

        Util.d("CloudSettingDelegate", "IABHelper Setup");
        // Message 1 is queued 250 ms ahead, before startSetup is called, so it is posted whatever
        // the setup outcome.
        mHandler.sendEmptyMessageDelayed(1, 250);
        // IabHelper setup runs asynchronously, and IabSetupListener receives its result.
        mHelper.startSetup(new IabSetupListener(this));
    }

    /**
     * BalanceFetchTask runs off the UI thread, on a new thread started for each call.
     */
    final void loadBalanceAsync() {
        Thread thd = new Thread(new BalanceFetchTask(this));
        thd.start();
    }

    /**
     * Builds the purchase payload JSON: user_id; a property_id that depends on whether the region
     * is English; product_id only in English regions; and value, looked up in mProducts by product
     * id. A product with value 50 gives "50", and an id not in the list gives "0". Any exception
     * while building returns an empty string.
     */
    String buildDeveloperPayload(String productId) {
        JSONObject obj = new JSONObject();
        String value = null;
        try {
            obj.put("user_id", ((BcrApplication) getApplication()).getCurrentAccount().getUid());
            if (RegionHelper.isEnglishArea()) {
                obj.put("property_id", "cc_dps");
            } else {
                obj.put("property_id", "CamCard_DPS_Balance");
            }
            if (RegionHelper.isEnglishArea()) {
                obj.put("product_id", productId);
            }
            for (int i = 0; i < mProducts.size(); ++i) {
                if (productId.equals(mProducts.get(i).productId)) {
                    value = String.valueOf(mProducts.get(i).value);
                    break;
                }
            }
            if (value == null)
                value = "0";
            obj.put("value", value);
            Util.info("CloudSettingDelegate", "getDeveloperPayload " + obj.toString());
            return obj.toString();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Turns a JSON array of objects with product_id, value and a price map keyed by language code
     * into ProductItems. Returns null if responseText is not a JSON array. If a later item fails,
     * for example one with no price object, the items parsed so far are returned.
     */
    final List<ProductItem> parseProductList(String responseText) {

        JSONArray productArray = null;
        List<ProductItem> products = null;
        try {
            productArray = new JSONArray(responseText);
            products = new ArrayList<ProductItem>();
            for (int i = 0; i < productArray.length(); ++i) {
                JSONObject item = productArray.getJSONObject(i);

                String productId = item.optString("product_id");
                int value = item.optInt("value");
                JSONObject priceObj = item.getJSONObject("price");

                // prefer the price for the current language, fall back to "en"
                String localPrice = null;
                for (Iterator<?> keyIterator = priceObj.keys(); keyIterator.hasNext();) {
                    String localType = (String) keyIterator.next();
                    // A case-insensitive match on the current language wins and ends the scan, and
                    // "en" is kept only while nothing else has been chosen. Keys en,zh with
                    // language zh give the zh price; keys fr,en with language de give the en
                    // price. With neither key present the price stays null.
                    if (localType.equalsIgnoreCase(Util.getLanguageCode(getApplicationContext()))) {
                        localPrice = priceObj.getString(localType);
                        break;
                    } else if (localType.equals("en") && null == localPrice) {
                        localPrice = priceObj.getString(localType);
                    }
                }

                Util.info("CloudSettingDelegate", "parserProductList productId=" + productId
                        + " value=" + value + " price=" + localPrice);

                products.add(new ProductItem(productId, value, localPrice));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;

    }

    /**
     * Disposes and drops the billing helper on each resume. From then on handleIabResult returns
     * false until a new helper exists.
     */
    @Override
    public void onResume() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Clears pending messages 1 through 9, including the loading-dialog timeout, so
     * CloudSettingCallback receives none of them after destruction.
     */
    @Override
    public void onDestroy() {
        mHandler.removeMessages(9);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
        mHandler.removeMessages(7);
        mHandler.removeMessages(8);
    }

    /**
     * The cloud layout must already be set, because this looks up the list and balance views. It
     * shows the cached balance from CloudUtil, binds mProducts to the adapter and then starts a
     * refresh. Without network it toasts but still builds the views.
     */
    public void initViews() {

        if (!Util.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
        }

        mListView = (ListView) findViewById(R.id.buy_cloud_list);
        mBalanceText = (TextView) findViewById(R.id.dps_balance);

        mBalanceText.setText(getString(R.string.c_text_dps_balance_last, CloudUtil.getDpsBalance(activity)));

        mAdapter = new ProductAdapter(getActivity(), R.layout.cloud_buy_listitem, mProducts);
        mListView.setAdapter(mAdapter);
        mRefreshView = (ImageView) findViewById(R.id.dps_balance_fresh);
        findViewById(R.id.dps_balance_fresh).setOnClickListener(new RefreshClickListener(this));
        refreshBalance();
    }

    /**
     * Returns silently without network. Otherwise it posts message 1 at once and runs
     * BalanceRefreshTask on a new thread.
     */
    void refreshBalance() {
        if (!Util.isNetworkAvailable(activity)) {
            return;
        }

        mHandler.sendEmptyMessage(1);
        Thread thd = new Thread(new BalanceRefreshTask(this));
        thd.start();
    }

    /**
     * Changes a view, so a caller on a worker thread has to reach the UI thread first.
     */
    void setBalanceText(int balance) {
        mBalanceText.setText(getString(R.string.c_text_dps_balance_last, balance));
    }

    /**
     * Only a showing dialog is dismissed, and an exception from dismiss is logged instead of
     * thrown.
     */
    void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                Util.error("CloudSettingDelegate", "dismiss dialog exception");
            }
        }
    }

    /**
     * The dialog is created once and reused. Every call, even while it is already showing, queues
     * another message 9 for 20 seconds later.
     */
    void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog2(activity);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setLoadingText(activity.getString(R.string.loading));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // time-out message for the loading dialog
        mHandler.sendEmptyMessageDelayed(9, 20000L);
    }

    class ProductAdapter extends ArrayAdapter<ProductItem> {
        /** The screen whose purchase a row's buy button starts (PurchaseClickListener). */
        final CloudSettingDelegate delegate = CloudSettingDelegate.this;

        public ProductAdapter(Context context, int textViewResourceId, List<ProductItem> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Rows keep no holder, so their views are looked up on every bind. The button's tag and a
         * new PurchaseClickListener with the row position are reset each time, which keeps a
         * recycled button tied to its current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.cloud_buy_listitem, null);
            }
            ProductItem item = getItem(position);
            TextView textViewNum = (TextView) convertView.findViewById(R.id.cloud_item_num);
            Button buyButton = (Button) convertView.findViewById(R.id.buy_button);

            textViewNum.setText(getString(R.string.c_text_cloud_buy_item, item.value));
            buyButton.setText(item.price);
            buyButton.setTag(item);
            buyButton.setOnClickListener(new PurchaseClickListener(this, position));
            return convertView;
        }
    }

    /**
     * False when no helper exists; otherwise whether IabHelper consumed the result.
     */
    public boolean handleIabResult(int requestCode, int resultCode, Intent data) {
        return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * One purchasable option: the store product id, the numeric value shown in the row text, and
     * the price text, which is null when no matching price key was found.
     */
    class ProductItem {
        String productId;
        int value;
        String price;

        public ProductItem(String productId, int value, String price) {
            super();
            this.productId = productId;
            this.value = value;
            this.price = price;
        }

    }

    /**
     * Hands the purchase to PurchaseVerifyTask on a new thread.
     */
    void handlePurchaseResult(Purchase purchase) {
        Thread thd = new Thread(new PurchaseVerifyTask(this, purchase));
        thd.start();
    }

    /**
     * The task constructor takes developerPayload, receipt, orderid and signature in that order,
     * which differs from this method's parameter order.
     */
    public void purchaseProduct(String orderid, String receipt, String signature, String developerPayload) {
        Thread thd = new Thread(new PaymentVerifyTask(this, developerPayload, receipt, orderid, signature));
        thd.start();

    }

    /**
     * Every result goes to the billing helper first. Only request code 101 with RESULT_OK and
     * mPendingPosition inside mProducts then launches a purchase, under request code 100. With
     * three products, position 2 buys the third item, while -1 or 3 launch nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.info("CloudSettingDelegate", "onActivityResult .....");
        handleIabResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && mPendingPosition != -1
                && mPendingPosition < mProducts.size()) {
            ProductItem pItem = mAdapter.getItem(mPendingPosition);
            mHelper.launchPurchaseFlow(getActivity(), pItem.productId, 100, mSetupListener, buildDeveloperPayload(pItem.productId));
        }
    }

    /**
     * onCreate uses delegate after super.onCreate, so createDelegate must have run by then.
     */
    public static class CloudSettingActivity extends TemplateDelegateActivity {

        /**
         * Set by createDelegate and kept as CloudSettingDelegate so onCreate and onActivityResult
         * can call its methods.
         */
        CloudSettingDelegate delegate;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results go only to the delegate; super is not called.
            delegate.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The layout has to be set before initViews looks up its views.
            setContentView(R.layout.cloud_setting_layout);
            delegate.initBilling();
            delegate.initViews();
            Util.enableHomeAsUp(this);
            String fromStr = "";
            Intent intent = getIntent();
            if (intent != null) {
                // getStringExtra gives null when the extra is absent, so "from" can be logged as
                // null even though fromStr starts empty.
                fromStr = intent.getStringExtra("EXTRA_KEY_FROM_TYPE");
            }
            LogAgent.action("OS_Settings", "buy_dps", LogAgent.json().add("from", fromStr).get());
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                this.finish();
            }
            // Home finishes the activity, but the item is still passed to mDelegate, and its
            // answer is returned.
            return mDelegate.onOptionsItemSelected(item);
        }

        @Override
        protected void onResume() {
            super.onResume();
        }

        @Override
        public ActivityFragmentHelper createDelegate() {
            delegate = new CloudSettingDelegate(this, null);
            return delegate;
        }
    }
}
