package pelrofen.com.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;

/**
 * Tablet right pane for the Google Play method: shows the store's logo while PayMainActivity opens
 * the store page.
 */
public class GooglePlayFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView logo = new ImageView(inflater.getContext());
		logo.setImageResource(R.drawable.android_market_logo);
		logo.setScaleType(ImageView.ScaleType.CENTER);
		return logo;
	}
}
