/*
 * Hosts ActivateFragment in a title-less payment-styled screen that follows the orientation
 * PaymentManager applies.
 */
package pelrofen.com.payment;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

public class ActivateActivity extends ActionBarActivity {
	
	public ActivateActivity() {
	      super();
	    }
	      @Override
	      protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		PaymentManager.applyScreenOrientation(this);
		setTheme(R.style.PaymentStyleNoTitle);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing one, which avoids a duplicate.
		if (bundle==null)
		{
				FragmentTransaction trans = 	getSupportFragmentManager().beginTransaction();
				ActivateFragment alfg=new ActivateFragment();
				trans.add(android.R.id.content, alfg);
				trans.commit();
		}
	      }
	      
	      @Override
	      protected void onResume()
	      {
		      super.onResume();
	      }
}
