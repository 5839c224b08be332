/*
 * Lists the available payment methods as icon-and-title rows and passes row clicks to the host
 * activity. onCreate fills two parallel lists: the market entry goes first only when a market is
 * available, followed by the mobile, PC and already-purchased entries. onActivityCreated then
 * binds the lists to the list view through PaymentMethodAdapter. Fragment lifecycle order (attach,
 * create, create view, activity created) ensures the activity, the lists and the view all exist
 * before the binding.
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

public class PaymentMethodFragment extends Fragment
{
    private Activity mActivity;
    private View mView;
    private ListView mListView;
    private ListAdapter mListAdapter;
    /**
     * True when the market entry holds position 0; stays true until onCreate checks.
     */
    private boolean mInMarket = true;
    /**
     * Parallel lists: index i of both describes row i, so they must grow together.
     */
    private ArrayList<String> mTextLabels = new ArrayList<String>();
    private ArrayList<Integer> mImageIds = new ArrayList<Integer>();
    private AdapterView.OnItemClickListener mOnItemClickListener = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Uses the view inflated in onCreateView, which runs before this callback.
        mListView = (ListView)mView.findViewById(android.R.id.list);
		mListAdapter = new PaymentMethodAdapter(mTextLabels, mImageIds);
		
		mListView.setAdapter(mListAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Without the market entry, the mobile row sits at position 0 and starts checked.
		if(!mInMarket){
		    mListView.setItemChecked(0, true);
		}
		
        try {
            // The cast throws ClassCastException when the activity does not implement the
            // listener; the list then gets no click listener.
            mOnItemClickListener = (AdapterView.OnItemClickListener) mActivity;
        } catch (Exception e) {
            e.printStackTrace();
            mOnItemClickListener = null;
        }
        if(mOnItemClickListener != null){
            mListView.setOnItemClickListener(mOnItemClickListener);
        }
    }
    
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	mActivity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		// Relies on mActivity, which onAttach sets before onCreate runs.
		mInMarket = PaymentManager.isMarketAvailable(mActivity);
    	if(mInMarket){
    	    // With a market the rows are market, mobile, PC and purchased (four rows); without
    	    // one, the market row is dropped and three remain.
    	    mTextLabels.add(getString(R.string.payment_method_market));
    	    mImageIds.add(R.drawable.android_market_logo);
    	}
    	mTextLabels.add(getString(R.string.payment_method_mobile));
    	mImageIds.add(R.drawable.ic_mobile);
    	mTextLabels.add(getString(R.string.payment_method_pc));
    	mImageIds.add(R.drawable.ic_computer);
    	mTextLabels.add(getString(R.string.payment_method_have_purchase));
    	mImageIds.add(R.drawable.ic_activated);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.action_main, null);
        TextView device = (TextView)mView.findViewById(R.id.device);
	PaymentManager.notifyVerifyStart();
	device.setText(null);
        return mView;
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    

    
	/**
	 * Holds the fragment's own lists, not copies, so rows follow any later change to them on the
	 * next refresh.
	 */
	public class PaymentMethodAdapter extends BaseAdapter {
		private ArrayList<Integer> icons;
		private ArrayList<String> titles;

		public PaymentMethodAdapter(ArrayList<String> titles, ArrayList<Integer> icons) {
			this.titles = titles;
			this.icons = icons;
		}

		@Override
		public int getCount() {
			// Row count follows the icon list, so titles must have at least as many entries.
			return icons.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the drawable resource id, so the id passed to the click listener
			// identifies the method whatever its position.
			return icons.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // Reuses recycled row views and inflates a new one only when none is offered.
		    if (convertView==null)
		    {
			    convertView = View.inflate(parent.getContext(), R.layout.item_action, null);
		    }
			TextView title = (TextView)convertView.findViewById(R.id.title);
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			title.setText(titles.get(position));
			icon.setImageResource(icons.get(position));
			return convertView;
		}
	}
}
