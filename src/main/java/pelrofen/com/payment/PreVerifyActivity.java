/*
 * Shows a license query screen with a progress bar, a status text and a button wired to
 * CloseClickListener. It starts a LicenseCheckThread once those views are found. The thread and
 * PreVerifyHandler both get this activity, and the views are package-private fields other classes
 * in the package can reach. onCreateDialog builds only id 1, a success dialog closed through
 * DismissClickListener.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class PreVerifyActivity extends Activity {

	ProgressBar progressBar;
	TextView queryText;

	Button successButton;

	Handler handler = new PreVerifyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		PaymentManager.applyScreenOrientation(this);

		setContentView(R.layout.query_license);

		// Setting the left icon drawable works only because the feature was requested earlier.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		queryText = (TextView) findViewById(R.id.query_text);

		successButton = (Button) findViewById(R.id.btn_success);

		successButton.setOnClickListener(new CloseClickListener(this));

		// Started last, after every view field is assigned, so the thread never sees them null.
		Thread task = new LicenseCheckThread(this);

		task.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog.Builder builder = null;

		if (id == 1) {

			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.verify_success).setMessage(R.string.verify_success_msg).setPositiveButton(R.string.ok, new DismissClickListener(this));

			return builder.create();
		}

		return super.onCreateDialog(id);
	}

}
