/*
 * Base for in-app purchase screens, used only where RegionHelper.isSouthKorea() holds; elsewhere
 * onCreate finishes at once. With a network, onCreate builds IabHelper with the application's RSA
 * public key and starts its setup. It then calls initList, which loads items on a
 * CompanyListLoader thread into PurchaseAdapter, whose buy buttons carry their item. Billing
 * results come back through onActivityResult into IabHelper, and uploads run PurchaseTask on a new
 * thread. Subclasses supply the items, currency symbol, region text, product id mapping and
 * purchase reporting, while handler receives message 1 when loading starts and message 6 twenty
 * seconds after each progress-dialog show.
 */
package com.pelrofen.camcard.findcompany;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.Purchase;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.camcard.findcompany.CompanyListLoader;
import com.pelrofen.camcard.findcompany.PurchaseMessageHandler;
import com.pelrofen.camcard.findcompany.PurchaseItemClickListener;
import com.pelrofen.camcard.findcompany.IabPurchaseFinishedListener;
import com.pelrofen.camcard.findcompany.IabSetupFinishedListener;
import com.pelrofen.camcard.findcompany.InventoryQueryListener;
import com.pelrofen.camcard.findcompany.PurchaseTask;
import com.pelrofen.camcard.findcompany.ConsumeFinishedListener;

import app.cloud.RegionHelper;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class PurchaseActivity extends ActionBarActivity {
	IabHelper iabHelper = null;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;
	boolean iabReady = false;
	private ListView listView = null;
	PurchaseAdapter adapter = null;
	List<PurchaseItem> items = new ArrayList<PurchaseItem>();
	ProgressDialog2 progressDialog = null;
	boolean restoring = false;
	Handler handler = new Handler(new PurchaseMessageHandler(this));
	static final String TAG="PurchaseActivity";

	class PurchaseAdapter extends ArrayAdapter<PurchaseItem> {

        public PurchaseAdapter(Context context,
                int textViewResourceId, List<PurchaseItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = (View)View.inflate(PurchaseActivity.this, R.layout.purchase_listitem, null);
            }
            PurchaseItem item = getItem(position);

            TextView textView = (TextView) convertView.findViewById(R.id.tv_purchase_value);
            Button button = (Button) convertView.findViewById(R.id.bt_buy);
            TextView priceTextView = (TextView) convertView.findViewById(R.id.tv_purchase_price);
            TextView priceRegionTextView = (TextView) convertView.findViewById(R.id.tv_purchase_price_region);
            StringBuilder sb = new StringBuilder();
            // Inserts one separator, and only for prices above 1000. For example, 12500 gives
            // "12,500", 1005 gives "1,005", 1000 stays "1000" and 1234567 gives "1234,567".
            if(item.price > 1000) {
                sb.append(item.price/1000).append(",");
                // the part after the separator always has three digits
                sb.append(item.price%1000 == 0 ? "000" : String.format(Locale.US, "%03d", item.price%1000));
            }else {
                sb.append(item.price);
            }
            priceRegionTextView.setText(getRegionText());
            priceTextView.setText(getCurrencySymbol() + " " + sb.toString());

            textView.setText(item.name);

            // The tag carries the item to buyClickListener.
            button.setTag(item);
            button.setOnClickListener(buyClickListener);
            return convertView;
        }
	}

	View.OnClickListener buyClickListener = new PurchaseItemClickListener(this);

	public static class PurchaseItem extends BaseJsonObj {
		public long price;
		public String name;
		public String productId;
		public String pid;

		public PurchaseItem(JSONObject jsonObj) {
			super(jsonObj);
		}

	}

	/**
	 * Holds the inventory query listener; inventoryListener on the next line holds the consume
	 * listener.
	 */
	IabHelper.QueryInventoryFinishedListener purchaseFinishedListener = new InventoryQueryListener(this);
	IabHelper.OnConsumeFinishedListener inventoryListener = new ConsumeFinishedListener(this);

	public void initList() {
	    // Offline, the method returns before the adapter exists, so adapter stays null.
	    if (!Util.isNetworkAvailable(this)) {
	        Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
	        return;
	    }
		listView = (ListView) findViewById(R.id.purchase_list);
		adapter = new PurchaseAdapter(this,
				R.layout.purchase_listitem, items);
		listView.setAdapter(adapter);
		loadItems();
	}

	void loadItems() {
		// Message 1 is sent before the loader thread starts.
		handler.sendEmptyMessage(1);
		Thread t = new Thread(
				new CompanyListLoader(this));
		t.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Util.info(TAG,"onActivityResult .....");

        // IabHelper sees the result first, and super runs in every case.
        handleActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // Offline, iabHelper stays null, so handleActivityResult returns false and initList only
        // shows the network toast.
        if(RegionHelper.isSouthKorea()){
            if (Util.isNetworkAvailable(this)) {
				iabHelper = new IabHelper(this,
						((BcrApplication) getApplication())
								.getRsaPublicKey());
				iabHelper.enableDebugLogging(true, "PurchaseActivity");
				mPurchaseFinishedListener = new IabPurchaseFinishedListener(this);
                Util.d(TAG,"IABHelper Setup");
                iabHelper
						.startSetup(
								new IabSetupFinishedListener(
										this));
            }
            initList();
        }else {
            finish();
        }
    }

	/**
	 * Dismisses only a dialog that is showing; an exception from dismiss is logged, not thrown.
	 */
	static void dismissProgressDialog(PurchaseActivity activity) {
		Dialog dialog = activity.progressDialog;
		if (dialog != null && dialog.isShowing()) {
			try {
				activity.progressDialog.dismiss();
			} catch (Exception e) {
				Util.error(TAG, "dismiss dialog exception");
			}
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return false;
	}

	/**
	 * The dialog is created once and cannot be cancelled by the user. Every call queues message 6
	 * after 20000 ms, even when the dialog was already showing, so repeated calls queue several
	 * messages.
	 */
	static void showProgressDialog(PurchaseActivity activity) {
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog2(activity);
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.setMessage(activity.getString(R.string.loading));
		}
		if (!activity.progressDialog.isShowing()) {
			activity.progressDialog.show();
		}
		activity.handler.sendEmptyMessageDelayed(6, 20000L);
	}

	void uploadPurchase(Purchase purchase) {
		Thread t = new Thread(new PurchaseTask(this, purchase));
		t.start();
	}
	void showLoading() {
		showProgressDialog(this);
	}

	void hideLoading() {
		dismissProgressDialog(this);
	}

	/** The purchase's developer payload: the account and the server's product id. */
	String getPayload(String pid) {
		// Returns JSON with user_id and product_id; pid "p1" gives product_id "p1". A
		// JSONException is only printed, and whatever was put so far is returned.
		JSONObject payload = new JSONObject();
		try {
			payload.put("user_id", ((BcrApplication) getApplication()).getCurrentAccount().getUid());
			payload.put("product_id", pid);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return payload.toString();
	}

	/**
	 * Subclass contract: reportPurchase may throw TianShuException, and the other methods supply
	 * the items, display text and product id mapping.
	 */
	abstract void reportPurchase(Purchase purchase) throws TianShuException;
	abstract List<PurchaseItem> getItems();
	abstract String getCurrencySymbol();
	abstract String getRegionText();
	abstract String mapProductId(String productId);

}
