/*
 * Lists company names passed in the "INTENT_COMPANES" string-list extra and opens the tapped one
 * through MeProfileFragment.gotoCompany. The adapter and the click handler share the same list
 * object, so list position n maps directly to name n.
 */
package com.pelrofen.camcard.mycard.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCompanyListActivity  extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	List<String> companyNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_list_layout);
		ListView lvComapny = (ListView) findViewById(R.id.lv_company);

		companyNames = getIntent().getStringArrayListExtra("INTENT_COMPANES");

		// The resource id of 0 is never used to build rows, because getView inflates item_company
		// itself.
		lvComapny.setAdapter(new CompanyAdapter(this, 0, companyNames));
		lvComapny.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MeProfileFragment.gotoCompany(this, companyNames.get(position));
	}

	class CompanyAdapter extends ArrayAdapter<String> {

		public CompanyAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused; a new row is inflated only when none is supplied.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_company, parent, false);
			}

			TextView tvCompany = (TextView) convertView
					.findViewById(R.id.tv_company);

			// The background is chosen by position so the rows form one grouped block. With three
			// names, positions 0, 1 and 2 get top, center and bottom. With a single name, position
			// 0 is also the last, and the top drawable wins because it is checked first.
			if (position == 0) {
				// A background is set on every call because a recycled row still carries the
				// background of the row it last showed.
				convertView.setBackgroundResource(R.drawable.list_selector_white_top);
			} else if (position == getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.list_selector_white_bottom);
			} else {
				convertView.setBackgroundResource(R.drawable.list_selector_white_center);
			}

			tvCompany.setText(getItem(position));

			return convertView;
		}

	}
}
