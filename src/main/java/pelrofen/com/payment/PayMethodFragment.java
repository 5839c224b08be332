/*
 * List fragment offering payment methods. onCreate fills two parallel lists of labels and icon
 * resources, adding the market entry first only when the device supports the market, and
 * onActivityCreated binds them to the list through PayMethodAdapter. Item clicks go to the host
 * activity when it implements AdapterView.OnItemClickListener; otherwise the list has no click
 * handler. The lifecycle order matters: onAttach stores the activity that onCreate uses, and
 * onCreateView stores the view that onActivityCreated searches for the list.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;

public class PayMethodFragment extends Fragment {
	/**
	 * Defaults to true until onCreate asks PaymentManager. It decides both whether the market
	 * entry exists and whether row 0 is pre-checked.
	 */
	private boolean marketAvailable = true;// 设备是否支持Android Market

	/**
	 * These lists are parallel: index i of labels and index i of icons describe the same entry, so
	 * entries must always be added to both together.
	 */
	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<Integer> icons = new ArrayList<Integer>();

	private ListAdapter adapter;
	private ListView listView;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private View view;
	private Activity activity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new PayMethodAdapter(labels, icons);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // Without the market entry, position 0 is the mobile payment row, and it is pre-checked in
        // single-choice mode.
        if (!marketAvailable)
        {
        	listView.setItemChecked(0, true);
        }
        

        // Check if parent activity has implemented OnItemClickListener
        try {
        	// If the host does not implement the interface, the cast throws ClassCastException; it
        	// is caught and the listener stays null.
        	itemClickListener = (AdapterView.OnItemClickListener)activity;
        } catch (Exception e)
        {
        	e.printStackTrace();
        	itemClickListener = null;
        }
        
        if (itemClickListener != null)
        {
        	listView.setOnItemClickListener(itemClickListener);
        }
    }
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        marketAvailable = PaymentManager.isMarketAvailable(activity);
	        if (marketAvailable)
	        {
	        	labels.add(getString(R.string.payment_method_market));
	        	icons.add(R.drawable.android_market_logo);
	        }
            
            labels.add(getString(R.string.payment_method_mobile));
            icons.add(R.drawable.ic_mobile);

            labels.add(getString(R.string.payment_method_pc));
            icons.add(R.drawable.ic_computer);
            
            labels.add(getString(R.string.payment_method_have_purchase));
            icons.add(R.drawable.ic_activated);

	    }

	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.action_main, null);

			TextView deviceId = (TextView) view.findViewById(R.id.device);
			PaymentManager.notifyVerifyStart();
			deviceId.setText(null);
		 return view;
	       
	    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	public class PayMethodAdapter extends BaseAdapter {
		private ArrayList<String> labels;
		private ArrayList<Integer> icons;

		public PayMethodAdapter(ArrayList<String> labels,
				ArrayList<Integer> icons) {
			this.labels = labels;
			this.icons = icons;
		}

		@Override
		public int getCount() {
			// The row count comes from icons, which relies on labels having the same length.
			return icons.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is the row's drawable resource id, so a click handler can tell entries apart
			// by the id argument even though positions shift when the market row is absent. For
			// example, the computer row is position 2 with the market and position 1 without it,
			// but its id is the same in both cases.
			return icons.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view passed back by the list is reused; only a null convertView inflates a new
			// item_action layout.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_action, null);
			}

			TextView textView = (TextView) convertView
					.findViewById(R.id.title);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.icon);
			textView.setText(labels.get(position));
			imageView.setImageResource(icons.get(position));
			return convertView;
		}
	}

}
