/*
 * Started by PayMainActivity on phones for request 1000, it shows a PayOnMobileFragment full
 * screen and turns Back into a result. On first creation it adds the fragment to the content view;
 * after recreation it looks up the fragment the manager restored instead of adding another. Back
 * goes to the fragment first: if handled, the result is 4, which makes PayMainActivity recheck
 * online, otherwise RESULT_CANCELED. Either way the activity finishes and the key is consumed.
 */
package pelrofen.com.payment;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;

public class PayOnMobileActivity extends FragmentActivity {
	private PayOnMobileFragment mobileFragment;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaymentManager.applyScreenOrientation(this);

		this.setTheme(R.style.PaymentStyleNoTitle);
		if (savedInstanceState == null) {

			mobileFragment = new PayOnMobileFragment();

			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			transaction.add(android.R.id.content, mobileFragment);
			transaction.commit();
		} else {

			FragmentManager fm = this.getSupportFragmentManager();
			mobileFragment = (PayOnMobileFragment) fm
					.findFragmentById(android.R.id.content);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			boolean handled = mobileFragment.handleKeyDown(keyCode, event);
			if (handled) {
				setResult(4);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
