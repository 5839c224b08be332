/*
 * Lists the payment methods and routes a chosen method. On phones it starts a separate activity,
 * and on tablets it swaps a fragment into the right pane; the two are told apart by whether the
 * layout has rightLayout. Results from those activities return through onActivityResult under
 * request codes 1000 to 1002. Dialogs are legacy managed dialogs built by numeric id in
 * onCreateDialog. They are shown directly or by PayMainHandler, which receives status codes from
 * OnlineVerifyTask on a worker thread. deviceId is static and shared with that task.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

public class PayMainActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Log tag, also used by OnlineVerifyTask.
	 */
	static String TAG = "PayMainActivity";

	/**
	 * Static so OnlineVerifyTask can read it; reset to null in every onCreate and tested with
	 * isValidValue before phone or PC payment begins.
	 */
	static String deviceId;// 手机IMEI号
	/**
	 * Filled into dialog 9's message and into the text ShareCodeClickListener sends.
	 */
	String orderId;
	String language;

	/**
	 * On tablets, decides whether the right pane starts with GooglePlayFragment (true) or
	 * PayOnMobileFragment (false).
	 */
	private boolean marketEnabled = true;

	private FragmentManager fragmentManager;

	/**
	 * Fragment now in the right pane on tablets. Every swap removes it before adding the next, so
	 * it must match what the fragment manager holds. On phones there is no right pane and it stays
	 * null.
	 */
	private Fragment currentFragment;

	private PaymentMethodFragment leftFragment = null;

	private ActivateFragment activateFragment = null;

	private PayOnMobileFragment mobileFragment = null;

	/**
	 * Created only when PC payment is first chosen on a tablet, unless restored.
	 */
	private OnlinePCFragment pcFragment = null;

	private GooglePlayFragment googlePlayFragment = null;

	private boolean isPhone = true;

	/**
	 * Created with the activity on the main thread, so OnlineVerifyTask's messages are handled
	 * there.
	 */
	Handler handler = new PayMainHandler(this);

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PaymentManager.applyScreenOrientation(this);

		this.setContentView(R.layout.buy_main);

		fragmentManager = getSupportFragmentManager();

		marketEnabled = PaymentManager.isMarketAvailable(getApplicationContext());

		// A layout without rightLayout is the single-pane phone layout.
		if (findViewById(R.id.rightLayout) == null) {// phone
			isPhone = true;
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			// A new PaymentMethodFragment is made even when restoring; restoreFragments then
			// points leftFragment at the one the fragment manager brought back.
			leftFragment = new PaymentMethodFragment();

			// After recreation the fragment manager re-adds the earlier fragments itself, so only
			// the references are recovered; adding again would stack a second copy.
			if (savedInstanceState != null) {
				restoreFragments();
			} else {
				transaction.add(R.id.leftLayout, leftFragment);
			}

			transaction.commit();

		} else {// pad
			isPhone = false;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// All candidate panes are built up front so later swaps on tablets can add them
			// without null checks; pcFragment and activateFragment are the exceptions, made on
			// demand.
			leftFragment = new PaymentMethodFragment();
			mobileFragment = new PayOnMobileFragment();
			googlePlayFragment = new GooglePlayFragment();

			if (savedInstanceState != null) {
				restoreFragments();
			} else {
				transaction.add(R.id.leftLayout, leftFragment);

				if (marketEnabled) {
					transaction.add(R.id.rightLayout, googlePlayFragment);
					currentFragment = googlePlayFragment;
				} else {
					// Here the pane is empty, so replace behaves like add.
					transaction.replace(R.id.rightLayout, mobileFragment, null);
					currentFragment = mobileFragment;
				}
			}

			transaction.commit();
		}

		// Runs on every creation, including after a configuration change, so deviceId is null
		// again from this point.
		PaymentManager.notifyVerifyStart();

		deviceId = null;

		language = PaymentManager.getLocaleTag(this);// 设置机器的语言标识

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		PaymentManager.logDebug(TAG, new StringBuilder().append("device is")
				.append(isPhone ? "phone" : "pad").append(",   deviceId:")
				.append(deviceId).append(",   language:").append(language)
				.append(",      market enable:").append(marketEnabled)
				.toString());
	}

	/**
	 * Reads back the fragments the manager restored and points the typed fields at them by class.
	 * Fields for fragments not in a pane keep the instances onCreate just made.
	 */
	private void restoreFragments() {
		Fragment left = fragmentManager.findFragmentById(R.id.leftLayout);
		if (left instanceof PaymentMethodFragment) {
			leftFragment = (PaymentMethodFragment) left;
		}
		currentFragment = fragmentManager.findFragmentById(R.id.rightLayout);
		if (currentFragment instanceof PayOnMobileFragment) {
			mobileFragment = (PayOnMobileFragment) currentFragment;
		} else if (currentFragment instanceof GooglePlayFragment) {
			googlePlayFragment = (GooglePlayFragment) currentFragment;
		} else if (currentFragment instanceof OnlinePCFragment) {
			pcFragment = (OnlinePCFragment) currentFragment;
		} else if (currentFragment instanceof ActivateFragment) {
			activateFragment = (ActivateFragment) currentFragment;
		}
	}

	/**
	 * Builds managed dialogs by id: 1 success, 3 failure, 5 the online verify spinner, 6 invalid
	 * device id, 7 a query spinner, and 8 and 9 payment outcomes. Other ids fall back to the
	 * default. The activity builds each managed dialog once and reuses it, so dialog 9 keeps the
	 * orderId it was first built with.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		ProgressDialog progressDialog = null;
		switch (id) {
		case 1:// verify success
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.verify_success)
					.setMessage(R.string.verify_success_msg)
					.setPositiveButton(R.string.ok,
							new VerifySuccessClickListener(this));

			return builder.create();
		case 3:// verify failure
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.verify_failure)
					.setMessage(R.string.verify_failure_message)
					.setPositiveButton(R.string.try_later,
							new TryLaterClickListener(this))
					.setNegativeButton(R.string.contact_with_server,
							new VerifyFailureContactListener(this));

			return builder.create();
		case 5:// show progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.activating));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable; PayMainHandler dismisses it when OnlineVerifyTask reports a result.
			progressDialog.setCancelable(false);
			return progressDialog;

		case 6:// invalid device id
			// The single OK button has no listener, so it only closes the warning.
			builder = new AlertDialog.Builder(this).setTitle(
					R.string.title_warning).setMessage(
					getString(R.string.msg_deviceid_invalid)).setNegativeButton(
					R.string.ok, null);
			return builder.create();

		case 7:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.label_query_proce));
			progressDialog.setCancelable(false);
			return progressDialog;

		case 9:// alipay success
			// Not cancelable, so the user must pick return or save the code, and either one
			// finishes the activity.
			builder = new AlertDialog.Builder(this).setTitle(
					R.string.title_alipay_success).setMessage(
					this.getString(R.string.msg_alipay_success, this.orderId))
					.setPositiveButton(R.string.btn_return_app,
							new DismissAndFinishListener(this))
					.setNegativeButton(R.string.btn_save_code,
							new ShareCodeClickListener(this)).setCancelable(
							false);
			return builder.create();
		case 8:// alipay fail
			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.title_alipay_fail)
					.setMessage(this.getString(R.string.msg_alipay_fail))
					.setPositiveButton(R.string.contact_with_server,
							new AlertFailContactListener(this))
					.setNegativeButton(R.string.cancel, null);
			return builder.create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The item id is compared with drawable resource ids, one per payment method; an id matching
	 * none does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View target, int position,
			long id) {

		if (id == R.drawable.android_market_logo) {// android market

			PaymentManager.logDebug(TAG, "go2GooglePlay()");
			// Restricting the intent to the com.android.vending package means startActivity throws
			// if that app is absent, and the exception is caught and printed.
			if (isPhone) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(PaymentManager.marketUrl));
				intent.setPackage("com.android.vending");
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return;
			}

			// tablet device
			if (!(currentFragment instanceof GooglePlayFragment)) {
				// The tablet first shows the market pane, then also launches the market app below.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(currentFragment);
				transaction.add(R.id.rightLayout, googlePlayFragment);
				transaction.commit();
				currentFragment = googlePlayFragment;
			}

			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse(PaymentManager.marketUrl));
			i.setPackage("com.android.vending");
			try {
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.drawable.ic_mobile) {// 手机支付宝

			PaymentManager.logDebug(TAG, "go2PurchaseByPhone()");
			// Both in-app payment routes need a valid device id; without one, dialog 6 warns and
			// nothing opens.
			if (!PaymentManager.isValidValue(deviceId)) {
				showDialog(6);
				return;
			}

			if (isPhone) {
				Intent intent = new Intent(this, PayOnMobileActivity.class);
				try {
					// Request code 1000 lets onActivityResult turn this activity's result into a
					// dialog or an online recheck.
					startActivityForResult(intent, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return;
			}

			// tablet device
			if (currentFragment instanceof PayOnMobileFragment) {
				return;
			} else {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(currentFragment);
				// mobileFragment always exists on tablets, either created in onCreate or restored.
				transaction.add(R.id.rightLayout, mobileFragment);
				transaction.commit();
				currentFragment = mobileFragment;
			}
		} else if (id == R.drawable.ic_computer) {// 电脑支付宝

			PaymentManager.logDebug(TAG, "go2PurchaseByPc()");
			if (!PaymentManager.isValidValue(deviceId)) {
				showDialog(6);
				return;
			}

			if (isPhone) {
				Intent intent = new Intent(this, PayOnPCActivity.class);
				try {
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return;
			}

			// tablet device
			if (currentFragment instanceof OnlinePCFragment) {
				return;
			} else {
				// Reused if it already exists, so the pane keeps one instance across swaps.
				if (pcFragment == null) {
					pcFragment = new OnlinePCFragment();
				}

				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(currentFragment);
				transaction.add(R.id.rightLayout, pcFragment);
				transaction.commit();
				currentFragment = pcFragment;
			}
		} else if (id == R.drawable.ic_alipay) {// 网页支付宝

		} else if (id == R.drawable.ic_activated) {// 序列号激活

			goToActivate();
		}

	}

	/**
	 * Opens activation. On phones it starts ActivateActivity for request 1002; on tablets it shows
	 * an ActivateFragment in the right pane, created once and reused. PayMainHandler also calls
	 * this after a timeout or lost network during online verify.
	 */
	final void goToActivate() {
		PaymentManager.logDebug(TAG, "go2Activate()");
		if (isPhone) {
			Intent intent = new Intent(this, ActivateActivity.class);
			try {
				startActivityForResult(intent, 1002);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		if (currentFragment instanceof ActivateFragment) {
			return;
		}

		if (activateFragment == null) {
			activateFragment = new ActivateFragment();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.remove(currentFragment);
		transaction.add(R.id.rightLayout, activateFragment);
		transaction.commit();
		currentFragment = activateFragment;
	}

	/**
	 * One Runnable serves every recheck; each caller wraps it in a new Thread.
	 */
	private Runnable verifyTask = new OnlineVerifyTask(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Requests 1002 (activation) and 1001 (PC payment) finish this activity only on RESULT_OK. For
	 * 1000 (phone payment), RESULT_OK shows dialog 1 and result 3 shows dialog 3. Result 4, which
	 * PayOnMobileActivity returns when its fragment handled Back, starts an online recheck; other
	 * codes do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		PaymentManager
				.logDebug(TAG, "onActivityResult result code = " + resultCode
						+ " request code = " + requestCode);
		if (requestCode == 1002
				&& resultCode == Activity.RESULT_OK) {
			finish();
		} else if (requestCode == 1001
				&& resultCode == Activity.RESULT_OK) {
			finish();
		} else if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				showDialog(1);
			} else if (resultCode == 3) {
				showDialog(3);
			} else if (resultCode == 4) {
				Thread task = new Thread(verifyTask);
				task.start();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On tablets, Back goes first to PayOnMobileFragment when it fills the pane. If the fragment
	 * handles it, an online recheck starts and the key is consumed; otherwise normal Back handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PaymentManager.logDebug(TAG, "press the back key");
			if (currentFragment instanceof PayOnMobileFragment) {
				boolean handle = mobileFragment.handleKeyDown(keyCode, event);
				if (handle) {
					Thread task = new Thread(verifyTask);
					task.start();
					return handle;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
