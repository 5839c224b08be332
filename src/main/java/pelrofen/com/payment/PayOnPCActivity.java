/*
 * Started by PayMainActivity on phones for request 1001, it puts an OnlinePCFragment in the
 * content view. It only does so on first creation, since after recreation the fragment manager
 * restores the existing one. PayMainActivity finishes itself if this activity returns RESULT_OK.
 */
package pelrofen.com.payment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;

public class PayOnPCActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.PaymentStyleNoTitle);
		PaymentManager.applyScreenOrientation(this);

		if (savedInstanceState == null) {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(android.R.id.content, new OnlinePCFragment());
			transaction.commit();
		}
	}

}
