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
		if (bundle==null)
		{
				FragmentTransaction trans = 	getSupportFragmentManager().a();
				ActivateFragment alfg=new ActivateFragment();
				trans.a(android.R.id.content, alfg);
				trans.a();
		}
	      }
	      
	      @Override
	      protected void onResume()
	      {
		      super.onResume();
	      }
}
